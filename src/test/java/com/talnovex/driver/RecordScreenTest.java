/*
 * Exercises the recording screen with Robolectric shadows. Start-up is checked first: a camcorder
 * profile 1280 wide, the back camera previewing on the screen's SurfaceView, the system stream
 * muted, and the list of videos that have thumbnails, newest first. Manual recording is started
 * and stopped with the record button, and a stop within one second is refused and retried. A
 * 61-second timer closes the current piece and starts the next one. The tests call drain after
 * each tap that touches the recorder, and only then assert. NoPreviewCamera and NoStorageRecorder
 * are installed per test with @Config to make the camera preview or the recorder fail. camera,
 * recorder, field, write and folder come from AppTestBase.
 */
package com.talnovex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talnovex.driver.module.home.MainActivity;
import com.talnovex.driver.module.home.bean.Video;
import com.talnovex.driver.module.home.presenter.HorizontalAdapter;
import com.talnovex.driver.module.home.presenter.RecordPresenter;
import com.talnovex.driver.utils.DensityUtils;
import com.talnovex.driver.utils.RecordThreadPool;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 5 and 11: the recording screen, manual recording, the back key and focus. */
public class RecordScreenTest extends AppTestBase {

    @Test
    public void startOpensBackCameraPreviewMutesAndListsNewestFirst() throws Exception {
        video(1000L);
        video(3000L);
        video(2000L);
        write(new File(folder, "4000.mp4"));  // no thumbnail yet: left out until it has one

        MainActivity main = startApp();

        // The profile is read from the singleton presenter, which start-up fills in.
        assertEquals(1280, RecordPresenter.getInstance().getProfile().videoFrameWidth);
        assertTrue(shadowOf(camera()).isPreviewing());
        // assertSame requires the very holder object of the screen's SurfaceView to be used as the
        // camera's preview display.
        assertSame(((SurfaceView) main.findViewById(R.id.record_preview)).getHolder(),
                shadowOf(camera()).getPreviewDisplay());
        AudioManager audio = main.getSystemService(AudioManager.class);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
        // The files were made in the order 1000, 3000, 2000, so this order shows that the list is
        // sorted by time stamp and not by creation order.
        assertEquals(Arrays.asList("3000.mp4", "2000.mp4", "1000.mp4"), listed(main));
        assertEquals(View.GONE, main.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    @Config(shadows = NoPreviewCamera.class)
    public void previewThatCannotStartIsToldOnTheScreen() throws Exception {
        startApp();

        assertEquals("启动摄像头失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Replaces the camera shadow for one test only. startPreview throws, so the app's start-up
     * error path runs.
     */
    @Implements(Camera.class)
    public static class NoPreviewCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void startPreview() {
            throw new RuntimeException("preview failed");
        }
    }

    @Test
    public void emptyHintShowsWithoutVideos() throws Exception {
        MainActivity main = startApp();

        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void quittingRestoresTheSystemSound() throws Exception {
        MainActivity main = startApp();
        close(main);

        AudioManager audio = main.getSystemService(AudioManager.class);
        // The mute set at start-up must be undone when the screen closes.
        assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
    }

    @Test
    public void deviceWithoutProfileGetsUnsupportedDialogThatFinishes() throws Exception {
        // Clears the registered camcorder profiles, so no profile can be found and getProfile
        // stays null.
        ShadowCamcorderProfile.reset();

        MainActivity main = startApp();

        assertNull(RecordPresenter.getInstance().getProfile());
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void recordTapRecordsAPieceAndTheNextTapStopsIt() throws Exception {
        MainActivity main = startApp();
        ImageView record = main.findViewById(R.id.record);
        TextView hint = main.findViewById(R.id.hint);

        record.performClick();
        drain();
        // The piece being recorded is written into the video folder as an underscore followed by
        // digits and .mp4.
        assertTrue(shadowOf(recorder()).getOutputPath()
                .matches(folder.getPath() + "/_\\d+\\.mp4"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        assertEquals(main.getString(R.string.recording), hint.getText().toString());
        assertEquals(R.drawable.square, shadowOf(record.getDrawable()).getCreatedFromResId());
        // While recording, the button shows a square with 15 dp of padding; after the stop it
        // shows a round image and the padding is 0.
        assertEquals(DensityUtils.dp2px(main, 15), record.getPaddingLeft());

        // The piece has to be more than one second old, or the stop would be refused as in the
        // next test.
        Thread.sleep(1100);
        record.performClick();
        drain();
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        assertFalse(RecordPresenter.getInstance().isManualRecording());
        assertEquals(main.getString(R.string.record_meeting), hint.getText().toString());
        assertEquals(R.drawable.round, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertEquals(0, record.getPaddingLeft());
    }

    @Test
    public void stopWithinASecondIsRefusedThenRetried() throws Exception {
        MainActivity main = startApp();
        ImageView record = main.findViewById(R.id.record);
        record.performClick();
        drain();

        // The stop comes right after the start, so it is refused and retried. The whole tap must
        // take at least 1.4 s (1_400_000_000 ns) before the recorder has left the recording state.
        long start = System.nanoTime();
        record.performClick();
        drain();

        assertTrue(System.nanoTime() - start >= 1_400_000_000L);
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        assertFalse(RecordPresenter.getInstance().isManualRecording());
    }

    @Test
    public void every61SecondsThePieceIsClosedAndANewOneStarted() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.record).performClick();
        drain();
        String first = shadowOf(recorder()).getOutputPath();

        // Keeps the first piece older than one second, so the stop that the split makes is not
        // refused.
        Thread.sleep(1100);
        // This task blocks the recorder pool until the latch opens. Work submitted after it cannot
        // run yet, so the path read while it is held shows whether the split waited for it.
        CountDownLatch queuedWork = new CountDownLatch(1);
        RecordThreadPool.getThreadPool().execute(() -> {
            try {
                queuedWork.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // Moves the main looper's clock 61 s on, which fires the split timer without waiting that
        // long in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        String whileQueued = shadowOf(recorder()).getOutputPath();
        // Opening the latch lets the queued split run, and drain waits for it to finish before the
        // new path is read.
        queuedWork.countDown();
        drain();
        assertEquals("the split waits for queued recorder work", first, whileQueued);

        String second = shadowOf(recorder()).getOutputPath();
        assertNotEquals(first, second);
        assertTrue(second.matches(folder.getPath() + "/_\\d+\\.mp4"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
    }

    @Test
    @Config(shadows = NoStorageRecorder.class)
    public void failedStartLocksTheCameraAgainAndRecordsNothing() throws Exception {
        MainActivity main = startApp();

        main.findViewById(R.id.record).performClick();
        drain();

        assertEquals("暂时不支持您的手机", ShadowToast.getTextOfLatestToast());
        // After the failed start the camera must be locked again, and the presenter's private
        // isRecording flag, read by reflection, must stay false.
        assertTrue(shadowOf(camera()).isLocked());
        assertFalse((Boolean) field(RecordPresenter.getInstance(), "isRecording"));
    }

    /** A recorder whose storage is gone: prepare fails, so start is refused. */
    @Implements(MediaRecorder.class)
    public static class NoStorageRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // The shadow's prepare cannot declare IOException, so raise throws it unchecked.
            RecordScreenTest.<RuntimeException>raise(new IOException("no storage"));
        }

        @Implementation
        @Override
        protected void start() {
            // Starting without a successful prepare throws IllegalStateException, as a real
            // MediaRecorder does.
            throw new IllegalStateException("not prepared");
        }
    }

    /**
     * The cast to T is unchecked and erased, so the compiler takes T to be RuntimeException at the
     * call site while the checked exception itself is thrown.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable checked) throws T {
        throw (T) checked;
    }

    @Test
    public void tapOnThePreviewFocusesTheCamera() throws Exception {
        MainActivity main = startApp();

        main.findViewById(R.id.record_preview).performClick();

        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
    }

    @Test
    public void backKeyWhenNotRecordingReleasesTheCameraAndFinishes() throws Exception {
        MainActivity main = startApp();

        main.onBackPressed();

        // Back while not recording releases the camera, which leaves the presenter reporting that
        // it is not set up.
        assertFalse(RecordPresenter.getInstance().hasInit());
        assertTrue(main.isFinishing());
    }

    /**
     * Reads the adapter's data rather than the row views, so videos that are off screen are listed
     * too. The order is the adapter's order.
     */
    static List<String> listed(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.horizontal_recycler_view);
        List<String> names = new ArrayList<>();
        for (Video video : ((HorizontalAdapter) list.getAdapter()).getList()) {
            names.add(new File(video.getVideoPath()).getName());
        }
        return names;
    }
}
