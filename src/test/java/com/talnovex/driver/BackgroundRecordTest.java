/*
 * Covers leaving the recording screen while recording. With overlay permission, recording moves
 * into a floating-window service and back again. Without it, leaving stops the recording, and back
 * asks for the permission. Robolectric only records started services, so the service is built from
 * the captured intent and its lifecycle is driven by hand.
 */
package com.talnovex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talnovex.driver.module.home.MainActivity;
import com.talnovex.driver.module.home.presenter.FloatingRecordService;
import com.talnovex.driver.module.home.presenter.RecordPresenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 4 and 5: recording goes on in a floating window when the screen is left. */
public class BackgroundRecordTest extends AppTestBase {

    @Test
    public void recordingGoesOnInTheFloatingWindowUntilTheAppCloses() throws Exception {
        // Grants overlay permission through the settings shadow; tests that skip this call run
        // without it.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = recording();
        // The output path before leaving, kept to show later that a new piece was started.
        String firstPiece = shadowOf(recorder()).getOutputPath();

        // Pausing is what leaving the screen means here. The service start it requests is read
        // back from the shadow rather than run.
        controllerOf(main).pause();
        drain();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(FloatingRecordService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with no flags as start id 1.
        ServiceController<FloatingRecordService> service =
                Robolectric.buildService(FloatingRecordService.class, start).create().startCommand(0, 1);
        View window = field(service.get(), "displayView");
        // Once the floating window's SurfaceView gets its surface, recording goes on into a
        // different output file.
        surfaceReady((SurfaceView) window.findViewById(R.id.surfaceView));
        drain();
        assertNotEquals(firstPiece, shadowOf(recorder()).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());

        // A down and an up at the same point make a tap on the window, and the service answers it
        // by starting MainActivity.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent reopen = shadowOf(service.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());

        // Back on the screen, the window is hidden but not removed.
        controllerOf(main).resume();
        drain();
        assertEquals(View.GONE, window.getVisibility());

        Thread.sleep(1100);
        // Tapping record stops recording, then back makes the service stop itself. Its destroy is
        // called by hand.
        main.findViewById(R.id.record).performClick();
        drain();
        main.onBackPressed();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void withoutOverlayPermissionLeavingStopsRecordingWithAToast() throws Exception {
        MainActivity main = recording();

        controllerOf(main).pause();

        // Without permission, the pause alone ends recording. A toast with this exact text
        // appears, the hint returns to its idle string, and no service is started.
        assertEquals("未开权限,已经停止录制.", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.record_meeting),
                ((TextView) main.findViewById(R.id.hint)).getText().toString());
        assertNull(shadowOf(main).getNextStartedService());

        drain();
        // After returning and getting a surface again, recording does not restart on its own.
        controllerOf(main).resume();
        surfaceReady((SurfaceView) main.findViewById(R.id.record_preview));
        drain();
        assertFalse(RecordPresenter.getInstance().isManualRecording());
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
    }

    @Test
    public void leavingAgainShowsOneFloatingWindowAndClosingTheServiceRemovesIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = recording();
        controllerOf(main).pause();
        ServiceController<FloatingRecordService> service = Robolectric.buildService(
                FloatingRecordService.class, shadowOf(main).getNextStartedService()).create();
        // The shadow of the service's window manager lists the views added to it, which shows
        // which floating windows exist.
        ShadowWindowManagerImpl windows =
                Shadow.extract(service.get().getSystemService(WindowManager.class));
        service.startCommand(0, 1);
        View first = field(service.get(), "displayView");

        controllerOf(main).resume();
        controllerOf(main).pause();
        // A second start command with id 2, sent after leaving again, must replace the first
        // window rather than add another. Destroying the service removes the one that remains.
        service.startCommand(0, 2);
        View second = field(service.get(), "displayView");

        assertFalse(windows.getViews().contains(first));
        assertTrue(windows.getViews().contains(second));
        service.destroy();
        assertFalse(windows.getViews().contains(second));
    }

    @Test
    public void backKeyWhileRecordingGoesHomeAndKeepsRecording() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = recording();

        // With permission, back acts as a Home press: the home intent starts, the activity keeps
        // running and recording goes on.
        main.onBackPressed();

        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
        assertTrue(RecordPresenter.getInstance().isManualRecording());
    }

    @Test
    public void backKeyWhileRecordingWithoutPermissionAsksForIt() throws Exception {
        MainActivity main = recording();

        // Without permission, back shows a SweetAlertDialog instead of leaving. Its confirm button
        // opens the overlay-permission settings with this app's package URI.
        main.onBackPressed();

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    /**
     * Starts the app, taps record and runs the queued calls. It then sleeps 1.1 s of real time, so
     * the recording has run for over a second.
     */
    private MainActivity recording() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.record).performClick();
        drain();
        Thread.sleep(1100);
        return main;
    }
}
