/*
 * Connects SettingActivity's views and click handlers by resource id and implements ButterKnife's
 * Unbinder contract. The constructor looks up three text views and stores them in the activity's
 * fields. It attaches debouncing click listeners to four rows that forward to the activity's
 * handler methods, and keeps those rows so that unbind can detach them. unbind clears every
 * reference and can succeed only once.
 */
package com.talnovex.driver.module.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnovex.driver.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View feedbackView;

  private View settingCacheView;

  private View protocolView;

  private View managerVideoView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // The window's decor view is the root for every lookup, so the activity's content view has to
    // be set before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup passes a description naming the field or method that the view serves.
    target.maxRecordTime = Utils.findRequiredViewAsType(source, R.id.max_record_time, "field 'maxRecordTime'", TextView.class);
    target.videoSize = Utils.findRequiredViewAsType(source, R.id.video_size, "field 'videoSize'", TextView.class);
    target.versionName = Utils.findRequiredViewAsType(source, R.id.version_name, "field 'versionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onClickAddQQ'");
    feedbackView = view;
    // DebouncingOnClickListener filters out rapidly repeated clicks before it calls doClick, so a
    // quick double tap does not run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddQQ();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_cache, "method 'onClickSettingCache'");
    settingCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettingCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.protocol, "method 'onClickProtocol'");
    protocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProtocol();
      }
    });
    view = Utils.findRequiredView(source, R.id.manager_video, "method 'onClickManagerVideo'");
    managerVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickManagerVideo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A null target marks bindings that were already released, so a second unbind throws instead
    // of touching views that were cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maxRecordTime = null;
    target.videoSize = null;
    target.versionName = null;

    // Listeners are detached before the row references are dropped, so the rows no longer call
    // back into the released activity.
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    settingCacheView.setOnClickListener(null);
    settingCacheView = null;
    protocolView.setOnClickListener(null);
    protocolView = null;
    managerVideoView.setOnClickListener(null);
    managerVideoView = null;
  }
}
