/*
 * Prepares each Robolectric test as a phone with a back camera and a storage folder. It launches
 * screens through controllers it tracks so they can be torn down afterwards. It also offers two
 * ways to wait: drain flushes the single recording thread and then the main looper, while await
 * polls for work done on other threads. Reflection helpers read the recording presenter's private
 * fields.
 */
package com.talnovex.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talnovex.driver.module.home.MainActivity;
import com.talnovex.driver.module.home.presenter.RecordPresenter;
import com.talnovex.driver.utils.RecordThreadPool;
import com.talnovex.driver.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone the app runs on: a back camera with a 720p camcorder profile, and the CarDriver
 * folder on its storage. Each test gets a fresh RecordPresenter, and its screens are closed after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Holds the screens started through launch, in launch order; closeScreens destroys whatever is
     * still in it.
     */
    protected final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    protected File folder;

    @Before
    public void setUpPhone() throws Exception {
        // Puts a new RecordPresenter, built with its private constructor, into the static field of
        // its nested Holder. This keeps camera and recording state from an earlier test out of the
        // next one.
        Class<?> holder = Class.forName(RecordPresenter.class.getName() + "$Holder");
        Field instance = holder.getDeclaredField("recordPresenter");
        instance.setAccessible(true);
        Constructor<RecordPresenter> constructor = RecordPresenter.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        instance.set(null, constructor.newInstance());

        // Registers camera id 0 as back-facing and gives the same id a 720p camcorder profile.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_720P, 2, 2,
                        3000000, 30, 1280, 720, 3, 96000, 44100, 1));
        // The CarDriver folder under external storage is created here, so tests can seed files
        // before the app starts.
        folder = new File(SDCardUtils.getSDCardPath(), "CarDriver");
        folder.mkdirs();
    }

    @After
    public void closeScreens() throws Exception {
        // drain runs after all screens are destroyed, so any camera or recorder work they queued
        // finishes before the next test begins.
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        drain();
    }

    protected <T extends Activity> T launch(Class<T> type, android.content.Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            // Matches by identity, and only among screens still tracked, so a closed screen is no
            // longer found.
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not launched here: " + activity);
    }

    /** Leaves the screen and lets the system destroy it. */
    protected void close(Activity activity) {
        ActivityController<? extends Activity> controller = controllerOf(activity);
        // The controller is removed first, so closeScreens does not destroy the screen a second
        // time.
        controllers.remove(controller);
        controller.pause().stop().destroy();
    }

    /** The recording screen as the launcher starts it, with its preview shown. */
    protected MainActivity startApp() throws Exception {
        // A null intent lets Robolectric build the default launch intent. The surface is then
        // supplied by hand, and drain runs the camera calls that this triggers.
        MainActivity main = launch(MainActivity.class, null);
        surfaceReady((SurfaceView) main.findViewById(R.id.record_preview));
        drain();
        return main;
    }

    /** The window gives the view its surface, as the system does when it shows it. */
    protected static void surfaceReady(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        // Loops over a copy, so callbacks that add or remove callbacks do not disturb the loop.
        // Each callback gets created and then a 720x1280 change.
        for (SurfaceHolder.Callback callback
                : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        }
    }

    /** Waits for the queued camera and recorder calls, then runs what they posted. */
    protected static void drain() throws Exception {
        // The record thread runs tasks one at a time in order, so once this empty task finishes,
        // every task queued before it has run; get throws after 10 seconds. Work queued by what
        // the looper then runs is not waited for.
        RecordThreadPool.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Runs up to 500 rounds of looper idle followed by a 10 ms sleep, about five seconds plus
        // looper time, before failing. The condition is checked after each idle.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** A compressed video with its thumbnail, as an earlier run leaves them. */
    protected File video(long millis) throws Exception {
        // Both files share the millisecond name, because Video reads the recording time from the
        // mp4 name.
        write(new File(folder, millis + ".jpg"));
        return write(new File(folder, millis + ".mp4"));
    }

    protected static File write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's runtime class, so a field declared in a
        // superclass is not found and throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    protected static Camera camera() throws Exception {
        // Both helpers read from the current presenter instance, which is the fresh one that
        // setUpPhone installed.
        return field(RecordPresenter.getInstance(), "mCamera");
    }

    protected static MediaRecorder recorder() throws Exception {
        return field(RecordPresenter.getInstance(), "mMediaRecorder");
    }
}
