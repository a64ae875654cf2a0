/*
 * Binds MainActivity's annotated view fields and click handlers to views in its layout, and clears
 * them again in unbind. The one-argument constructor searches the window's decor view. The
 * two-argument constructor does the lookups and fails if a required view is missing or has the
 * wrong type. Clicks go through debouncing listeners that call onRecord, onOpenMap and
 * onOpenSetting, and the clicked views are kept so unbind can detach those listeners.
 */
package com.talnovex.driver.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnovex.driver.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind is detected.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View recordView;

  private View openMapView;

  private View settingView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.record_preview, "field 'surfaceView'", SurfaceView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", RelativeLayout.class);
    // The record view is looked up once and serves both the recordImg field and the onRecord click
    // handler.
    view = Utils.findRequiredView(source, R.id.record, "field 'recordImg' and method 'onRecord'");
    target.recordImg = Utils.castView(view, R.id.record, "field 'recordImg'", ImageView.class);
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecord();
      }
    });
    target.ringImg = Utils.findRequiredViewAsType(source, R.id.ring, "field 'ringImg'", ImageView.class);
    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.horizontal_recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.open_map, "field 'openMapBtn' and method 'onOpenMap'");
    target.openMapBtn = Utils.castView(view, R.id.open_map, "field 'openMapBtn'", Button.class);
    openMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenMap();
      }
    });
    // The setting view has no field in the activity; it is looked up only for its click handler.
    view = Utils.findRequiredView(source, R.id.setting, "method 'onOpenSetting'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenSetting();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Throws on a second unbind, because the first unbind set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceView = null;
    target.bottomLayout = null;
    target.recordImg = null;
    target.ringImg = null;
    target.hint = null;
    target.emptyLayout = null;
    target.recyclerView = null;
    target.openMapBtn = null;

    // Listeners are removed so the views no longer hold the activity through them.
    recordView.setOnClickListener(null);
    recordView = null;
    openMapView.setOnClickListener(null);
    openMapView = null;
    settingView.setOnClickListener(null);
    settingView = null;
  }
}
