/*
 * Runs a small draggable overlay window whose SurfaceView is the preview and recording surface for
 * RecordPresenter. onCreate registers with EventBus and builds the window parameters, and each
 * onStartCommand inflates and adds the overlay. The surface callbacks then hand the surface to
 * RecordPresenter on the RecordThreadPool, and they resume recording if manual recording was on.
 * StopRecordEvent hides the window and stops recording, while ExitRecordServiceEvent hides it and
 * stops the service, whose onDestroy unregisters and removes the window. A short tap starts
 * MainActivity; a drag moves the overlay.
 */
package com.talnovex.driver.module.home.presenter;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.talnovex.driver.R;
import com.talnovex.driver.module.home.MainActivity;
import com.talnovex.driver.module.home.event.ExitRecordServiceEvent;
import com.talnovex.driver.module.home.event.StopRecordEvent;
import com.talnovex.driver.utils.DLog;
import com.talnovex.driver.utils.DensityUtils;
import com.talnovex.driver.utils.RecordThreadPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatingRecordService extends Service implements SurfaceHolder.Callback {

    private static final String TAG = "FloatingRecordService";
    /**
     * Created once and changed by drags, so a window added again keeps the last dragged position.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View displayView;
    private SurfaceView surfaceView;
    /**
     * Reassigned on the pool thread in surfaceChanged.
     */
    private SurfaceHolder holder;

    @Override
    public void onCreate() {
        super.onCreate();
        DLog.d(TAG, "onCreate");
        // Needed for the two onEvent handlers to receive events; onDestroy unregisters to match.
        EventBus.getDefault().register(this);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // From Android O on, apps use TYPE_APPLICATION_OVERLAY for such windows; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The overlay never takes key focus, and touches outside its bounds reach the windows
        // below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = DensityUtils.dp2px(this, 40);
        layoutParams.height = DensityUtils.dp2px(this, 50);
        int screenWidth = DensityUtils.getScreenWidth(this);
        // Starts at the top right: x is the screen width minus the window width minus a 10dp
        // margin. For example, 1080 - 120 - 30 = 930 px when 40dp is 120 px and 10dp is 30 px; y
        // sits 20dp from the top.
        layoutParams.x = screenWidth - layoutParams.width - DensityUtils.dp2px(this, 10);
        layoutParams.y = DensityUtils.dp2px(this, 20);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.d(TAG, "onStartCommand");
        // Every start command inflates and adds a new window, in place of the one shown before.
        showFloatingWindow();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DLog.d(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        // displayView is null if no start command ran, in which case there is no window to remove.
        if (displayView != null) {
            windowManager.removeView(displayView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StopRecordEvent event) {
        DLog.d(TAG, "StopRecordEvent");
        displayView.setVisibility(View.GONE);
        RecordThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                RecordPresenter.getInstance().stopRecord(TAG);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExitRecordServiceEvent event) {
        // stopSelf leads to onDestroy, which removes the window.
        displayView.setVisibility(View.GONE);
        stopSelf();
    }


    private void showFloatingWindow(){
        DLog.d(TAG, "showFloatingWindow");
        // Removing the old view before adding a new one keeps a single overlay across repeated
        // start commands.
        if (displayView != null) {
            windowManager.removeView(displayView);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        displayView = inflater.inflate(R.layout.record_display, null);
        displayView.setOnTouchListener(new FloatingOnTouchListener());
        surfaceView = displayView.findViewById(R.id.surfaceView);
        holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The callbacks below drive the camera: surfaceCreated rebinds the preview, and
        // surfaceChanged restarts the preview and any manual recording.
        holder.addCallback(this);
        windowManager.addView(displayView, layoutParams);
    }

    /**
     * Tells a drag from a tap by counting move events between down and up; each inflated view gets
     * its own listener and counters.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;
        private int moveActionCount = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            DLog.d(TAG, "MotionEvent." + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    moveActionCount = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Moves the window by the change since the last event. For example, raw x of
                    // 500 then 512 moves it 12 px right; storing the new point keeps each change
                    // relative to the previous one.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    // 更新悬浮窗控件布局
                    windowManager.updateViewLayout(view, layoutParams);
                    moveActionCount ++;
                    break;
                case MotionEvent.ACTION_UP:
                    // Fewer than 10 move events counts as a tap. Starting an activity from a
                    // service context needs FLAG_ACTIVITY_NEW_TASK.
                    if(moveActionCount < 10) {
                        Intent intent = new Intent(FloatingRecordService.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                default:
                    DLog.d(TAG, "MotionEvent." + event.getAction());
                    break;
            }
            return false;
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        DLog.d(TAG, "surface surfaceCreated");
        RecordThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                RecordPresenter.getInstance().stopPreview();
                RecordPresenter.getInstance().setPreviewDisplay(surfaceHolder);
            }
        });
    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, int format, int width, int height) {
        DLog.d(TAG, "surface surfaceChanged");
        // Places the surface above its own window so the preview is drawn on top.
        surfaceView.setZOrderOnTop(true);
        RecordThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                holder = surfaceHolder;
                RecordPresenter.getInstance().startPreview();
                // If manual recording is on, the 61 s piece timer is armed again and recording
                // starts on the new surface; startRecord returns at once if a piece is still being
                // written.
                if (RecordPresenter.getInstance().isManualRecording()) {
                    RecordPresenter.getInstance().setManualRecording(true);
                    RecordPresenter.getInstance().startRecord(holder.getSurface(), TAG);
                }
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        DLog.d(TAG, "surface surfaceDestroyed");
    }
}
