/*
 * Binds the activity's list view, bottom layout and border view to its fields by resource id,
 * searching under the window's decor view unless another root view is given. Each view is
 * required, so a missing id fails at binding time. unbind clears the three fields and may run only
 * once, because it nulls target and throws on a second call.
 */
package com.talnovex.driver.module.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnovex.driver.R;

public class VideoManageActivity_ViewBinding implements Unbinder {
  private VideoManageActivity target;

  @UiThread
  public VideoManageActivity_ViewBinding(VideoManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoManageActivity_ViewBinding(VideoManageActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
    target.bottomLayout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'");
    target.border = Utils.findRequiredView(source, R.id.border, "field 'border'");
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoManageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.bottomLayout = null;
    target.border = null;
  }
}
