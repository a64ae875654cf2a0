/*
 * Runs the main recording screen: it shows the camera preview, toggles manual recording from a
 * button, lists finished videos and launches a map app. Camera work goes through the shared
 * RecordPresenter singleton, with start, stop and preview calls queued on the RecordThreadPool,
 * while UI changes and EventBus handlers run on the main thread. The isRecord flag mirrors the
 * button, while the presenter's manual-recording flag decides what happens when the screen is
 * left. With overlay permission the floating service keeps recording; without it, recording is
 * stopped. System sound is muted and alarm volume zeroed in onCreate, and both are restored in
 * onDestroy.
 */
package com.talnovex.driver.module.home;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.umeng.analytics.MobclickAgent;
import com.talnovex.driver.R;
import com.talnovex.driver.module.home.bean.Video;
import com.talnovex.driver.module.home.event.CompressOverEvent;
import com.talnovex.driver.module.home.event.ExitRecordServiceEvent;
import com.talnovex.driver.module.home.event.OpenMapEvent;
import com.talnovex.driver.module.home.event.StopRecordEvent;
import com.talnovex.driver.module.home.presenter.CompressPresenter;
import com.talnovex.driver.module.home.presenter.FloatingRecordService;
import com.talnovex.driver.module.home.presenter.HorizontalAdapter;
import com.talnovex.driver.module.home.presenter.RecordPresenter;
import com.talnovex.driver.module.home.view.RecordListener;
import com.talnovex.driver.module.setting.SettingActivity;
import com.talnovex.driver.utils.DLog;
import com.talnovex.driver.utils.DensityUtils;
import com.talnovex.driver.utils.RecordThreadPool;
import com.talnovex.driver.utils.SPUtils;
import com.talnovex.driver.utils.ThreadPoolUtils;
import com.talnovex.driver.widget.dialog.MapListDialog;

import ezy.assist.compat.SettingsCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own surface callback to attach the preview, and as its own auto-focus callback so
 * that a failed focus is retried.
 */
public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback
        , RecordListener, Camera.AutoFocusCallback {

    @BindView(R.id.record_preview)
    SurfaceView surfaceView;
    @BindView(R.id.bottom_layout)
    RelativeLayout bottomLayout;
    @BindView(R.id.record)
    ImageView recordImg;
    @BindView(R.id.ring)
    ImageView ringImg;
    @BindView(R.id.hint)
    TextView hint;
    @BindView(R.id.empty_layout)
    RelativeLayout emptyLayout;
    @BindView(R.id.horizontal_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.open_map)
    Button openMapBtn;
    /**
     * Set in initSurfaceView and replaced in surfaceChanged; startRecord reads its surface on a
     * pool thread, so it must be set before the record button is used.
     */
    private SurfaceHolder holder;

    private static final String TAG = MainActivity.class.toString();
    private HorizontalAdapter adapter;
    /**
     * UI-side record toggle flipped by onRecord; it also decides whether opening a map first needs
     * the overlay permission.
     */
    private boolean isRecord = false;
    /**
     * Chooser shown when more than one map app is found; dismissed when an OpenMapEvent arrives.
     */
    private MapListDialog mapListDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is built without an action bar.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        //设置屏幕恒亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Views must be bound before the preview click listener below is attached.
        ButterKnife.bind(this);
        // Receives OpenMapEvent and CompressOverEvent until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        AudioManager amanager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (amanager != null) {
            amanager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            // The current alarm volume is saved in alarmIndex before being set to zero, so
            // onDestroy can put it back.
            alarmIndex = amanager.getStreamVolume(AudioManager.STREAM_ALARM);
            amanager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        }

        // Tapping the preview asks the presenter to auto-focus with this activity as the callback,
        // so onAutoFocus can retry on failure.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordPresenter.getInstance().setAutoFocus(MainActivity.this);
            }
        });
        CompressPresenter.getInstance().checkUnCompress();
        RecordPresenter.getInstance().init();
        // Runs after init because it reads the profile the presenter returns.
        checkSupport();
    }

    /**
     * Only when the presenter returns no profile, shows a warning whose confirm button closes the
     * activity.
     */
    private void checkSupport() {
        if (null == RecordPresenter.getInstance().getProfile()) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("提示")
                    .setContentText("此APP暂不支持您的手机型号")
                    .setConfirmText("知道了")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //判断录制状态
        if (!RecordPresenter.getInstance().hasInit()) {
            RecordPresenter.getInstance().init();
        } else {
            EventBus.getDefault().post(new StopRecordEvent());
        }
        // The list and surface are set up on every resume, so videos finished meanwhile are shown
        // and the surface callbacks are registered again.
        initListView();
        initSurfaceView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        //当跳到另一个Activty时，录制必须停止
        RecordThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                RecordPresenter.getInstance().stopRecord("MainActivity");
            }
        });
        //判断是否是手动录制
        if (RecordPresenter.getInstance().isManualRecording()) {
            //判断该APP是否支持后台录制
            if (SettingsCompat.canDrawOverlays(this)) {
                // With overlay permission, the floating service is started to carry on recording
                // in the background.
                final Intent intent = new Intent(this, FloatingRecordService.class);
                startService(intent);
            } else {
                // Stopped as a tap on the button stops it, so a return does not record again.
                stopRecord();
                hint.setText(getString(R.string.record_meeting));
                // isRecord is cleared together with the button look, so the next tap starts
                // recording again.
                isRecord = false;
                recordImg.setPadding(0, 0, 0, 0);
                recordImg.setImageResource(R.drawable.round);
                Toast.makeText(this, "未开权限,已经停止录制.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, then unmutes system sound and restores the alarm volume saved
        // in onCreate.
        EventBus.getDefault().unregister(this);
        AudioManager amanager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (amanager != null) {
            amanager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            amanager.setStreamVolume(AudioManager.STREAM_ALARM, alarmIndex, 0);
        }
        DLog.d(TAG, "onDestroy");
    }

    /**
     * Builds a new adapter from the presenter's video list each time; emptyLayout is shown only
     * when that list is empty.
     */
    private void initListView() {
        adapter = new HorizontalAdapter(RecordPresenter.getInstance().getVideo(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        recyclerView.setAdapter(adapter);
        if (adapter.getItemCount() == 0) {//没有录制过视频时,显示左箭头
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this activity for surface lifecycle callbacks; those callbacks set the preview
     * display and start the preview.
     */
    private void initSurfaceView() {
        holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        DLog.d(TAG, "surface surfaceCreated");
        // The preview is stopped, and the presenter initialised if needed, before the new surface
        // becomes the preview display; surfaceChanged then starts the preview.
        RecordThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                RecordPresenter.getInstance().stopPreview();
                if (!RecordPresenter.getInstance().hasInit()) {
                    RecordPresenter.getInstance().init();
                }
                RecordPresenter.getInstance().setPreviewDisplay(surfaceHolder);
            }
        });
    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, int format, int width, int height) {
        DLog.d(TAG, "surface surfaceChanged");
        RecordThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The preview starts once the surface has a size. If a manual recording is still
                // flagged, for example after returning from the floating service, recording
                // restarts on this surface.
                RecordPresenter.getInstance().startPreview();
                holder = surfaceHolder;
                if (RecordPresenter.getInstance().isManualRecording()) {
                    RecordPresenter.getInstance().setManualRecording(true);
                    RecordPresenter.getInstance().startRecord(holder.getSurface()
                            , "MainActivity");
                }
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        DLog.d(TAG, "surface surfaceDestroyed");
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            DLog.d(TAG, "Auto focus success");
        } else {
            try {
                camera.autoFocus(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alarm volume saved in onCreate and restored in onDestroy.
     */
    private int alarmIndex = 0;

    @OnClick(R.id.record)
    public void onRecord() {
        isRecord = !isRecord;
        if (isRecord) {
            hint.setText(getString(R.string.recording));
            startRecord();
            int padding = DensityUtils.dp2px(this, 15);
            recordImg.setPadding(padding, padding, padding, padding);
            recordImg.setImageResource(R.drawable.square);
        } else {
            stopRecord();
            hint.setText(getString(R.string.record_meeting));
            recordImg.setPadding(0, 0, 0, 0);
            recordImg.setImageResource(R.drawable.round);
        }
    }

    /**
     * Records into the preview surface on a pool thread and then marks the recording as manual;
     * holder must already be set by initSurfaceView.
     */
    public void startRecord() {
        RecordThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                RecordPresenter.getInstance().startRecord(holder.getSurface(), "MainActivity");
                RecordPresenter.getInstance().setManualRecording(true);
            }
        });
    }

    /**
     * If the first stop reports failure, it waits 1.5 s and tries once more. The manual flag is
     * cleared whichever way the retry ends.
     */
    public void stopRecord() {
        RecordThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (!RecordPresenter.getInstance().stopRecord("MainActivity")) {
                    DLog.d(TAG, "stopRecord failed ");
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    RecordPresenter.getInstance().stopRecord("MainActivity");
                }
                RecordPresenter.getInstance().setManualRecording(false);
            }
        });
    }

    /**
     * Opens the chosen map app. When not recording it goes straight through; when recording it
     * goes only if overlay permission is granted, so the floating service can keep recording. In
     * both cases the screen is left through onBackPressed before openMap schedules the launch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenMapEvent event) {
        if (mapListDialog != null) {
            mapListDialog.dismiss();
        }
        if (!isRecord) {
            onBackPressed();
            openMap(event);
            return;
        }
        if (checkPermission()) {
            onBackPressed();
            openMap(event);
        }
    }

    /**
     * Keeps at most (count + 1) * 60 entries, where count is the RECORD_TIME setting with default
     * 0. With count 1 the cap is 120, so a list of 125 loses its last 5 entries, and each removed
     * entry's video and image files are deleted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CompressOverEvent event) {
        List<Video> videoList = adapter.getList();
        int count = (int) SPUtils.get(this, "RECORD_TIME", 0);
        //最多保留 (count + 1) * 60 个视频，超出的从列表末尾删除
        int size = (count + 1) * 60;
        adapter.addVideo(event.getVideo());
        if (videoList.size() > size) {
            int removeCount = videoList.size() - size;
            for (int i = 0; i < removeCount; i++) {
                int index = videoList.size() - 1;
                Video video = videoList.get(index);
                videoList.remove(index);
                new File(video.getVideoPath()).delete();
                new File(video.getImagePath()).delete();
            }
        }
        // A finished video now exists, so the empty hint is hidden.
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Launches the package's start activity after 500 ms. If starting it fails, a toast naming the
     * app is shown instead.
     */
    private void openMap(final OpenMapEvent event) {
        // The Handler is created on the main thread, so the delayed launch runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //开启APP
                try {
                    final Intent intent
                            = getPackageManager().getLaunchIntentForPackage(event.getPackageName());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "无法打开" + event.getAppName()
                            , Toast.LENGTH_SHORT).show();
                }
            }
        }, 500);
    }


    /**
     * Disables the button while installed packages are scanned on a pool thread. The result comes
     * back on the main thread: no match shows an error, one match opens that app, and several show
     * a chooser. The button is restored in each branch.
     */
    @OnClick(R.id.open_map)
    public void onOpenMap() {
        openMapBtn.setText("打开中...");
        openMapBtn.setEnabled(false);
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                PackageManager pm = getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                List<String> mapList = new ArrayList<>();
                for (PackageInfo packageInfo : packages) {
                    String appName = String.valueOf(pm.getApplicationLabel(packageInfo.applicationInfo));
                    // A package counts as a map app if it has one of three fixed package names or
                    // its label contains the word for map or navigation, so any app whose label
                    // matches is included.
                    if ("com.autonavi.minimap".equals(packageInfo.packageName)//高德地图
                            || "com.baidu.BaiduMap".equals(packageInfo.packageName)//百度地图
                            || "com.tencent.map".equals(packageInfo.packageName)//腾讯地图
                            || appName.contains("地图") || appName.contains("导航")) {
                        DLog.d(TAG, "packageName " + packageInfo.packageName + " app name " + appName);
                        mapList.add(packageInfo.packageName);
                    }
                }
                subscriber.onNext(mapList);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))//在线程池中查询已安装应用
                .observeOn(AndroidSchedulers.mainThread())//主线程更新UI
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> list) {
                        if (list.size() == 0) {//未安装地图类APP
                            new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("提示")
                                    .setContentText("手机上未安装地图类APP。")
                                    .show();
                        } else if (list.size() == 1) {//只安装一个地图
                            // With exactly one map app, the screen is left and the app opened,
                            // gated by overlay permission only while recording, as in the
                            // OpenMapEvent handler.
                            onBackPressed();
                            if (isRecord) {
                                if (checkPermission()) {
                                    openMap(new OpenMapEvent(list.get(0), "APP"));
                                }
                            } else {
                                openMap(new OpenMapEvent(list.get(0), "APP"));
                            }
                        } else {//安装多个地图
                            // The chooser is kept in mapListDialog so the OpenMapEvent handler can
                            // dismiss it.
                            mapListDialog = new MapListDialog.Builder(MainActivity.this)
                                    .setTitle("请选择导航地图").create();
                            mapListDialog.show();
                        }
                        //恢复button
                        openMapBtn.setText("导航");
                        openMapBtn.setEnabled(true);
                    }
                });
    }

    @OnClick(R.id.setting)
    public void onOpenSetting() {
        // Leaving for settings triggers onPause, which stops recording.
        final Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // During a manual recording with overlay permission, back acts like Home and moves the
        // task to the back so recording goes on. Without the permission it only prompts for it and
        // the screen stays.
        if (RecordPresenter.getInstance().isManualRecording()) {
            if (SettingsCompat.canDrawOverlays(this)) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                try {
                    moveTaskToBack(false);
                } catch (Exception e) {
                    DLog.d(TAG, "返回键模拟HOME出错 " + e);
                }
            } else {
                checkPermission();
            }
        } else {
            // The presenter is released before finish only when no manual recording is active,
            // and the floating service is closed with the app.
            RecordPresenter.getInstance().release();
            EventBus.getDefault().post(new ExitRecordServiceEvent());
            finish();
        }
    }

    /**
     * Returns whether overlay permission is granted. If it is not, shows a dialog whose button
     * opens the overlay settings, and falls back to a toast if that screen cannot be opened.
     */
    private boolean checkPermission() {
        //判断该APP是否支悬浮窗权限
        if (!SettingsCompat.canDrawOverlays(this)) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("提示")
                    .setContentText("打开悬浮权限，才能进行后台录制")
                    .setConfirmText("去设置")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            try {
                                SettingsCompat.manageDrawOverlays(MainActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(MainActivity.this, "在设置或手机管家中设置浮窗权限"
                                        , Toast.LENGTH_LONG).show();
                            }
                        }
                    }).show();
            return false;
        } else {
            return true;
        }
    }

}
