/*
 * Owns the back camera and one MediaRecorder, records video in pieces to raw "_<millis>.mp4" files
 * and queues each finished piece with CompressPresenter. Callers run init, setPreviewDisplay and
 * startPreview before startRecord, and most camera and recorder calls come from the
 * RecordThreadPool. A Handler timer splits a manual recording every 61 seconds by stopping the
 * current piece and starting a new one. isManualRecording gates stopRecord and the timer,
 * isRecording blocks a double start or stop, and surfaceHolder keeps the display that new pieces
 * record onto. The class also lists converted videos with thumbnails and sums the folder size.
 */
package com.talnovex.driver.module.home.presenter;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.talnovex.driver.app.DriverApplication;
import com.talnovex.driver.module.home.bean.Video;
import com.talnovex.driver.utils.DLog;
import com.talnovex.driver.utils.DateUtils;
import com.talnovex.driver.utils.RecordThreadPool;
import com.talnovex.driver.utils.SDCardUtils;
import com.talnovex.driver.utils.VideoThumbUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordPresenter implements Camera.AutoFocusCallback {

    /**
     * Minimum age in ms a recording must reach before stopRecord stops it.
     */
    private static final int RECORD_MIN_TIME = 1000;
    /**
     * Length of one piece in ms; the BLOCK_RECORD message fires after this delay to split the
     * recording.
     */
    private static final int RECORD_PIECE_TIME = 61 * 1000;
    /**
     * True while the user wants continuous recording; when false, stopRecord refuses to stop and
     * no split is pending.
     */
    private boolean isManualRecording = false;
    /**
     * Set at start and cleared at stop or after a failed start; blocks starting or stopping twice.
     */
    private boolean isRecording = false;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private CamcorderProfile profile;
    private static final String TAG = RecordPresenter.class.toString();
    /**
     * Path of the piece being written, passed to CompressPresenter on stop.
     */
    private String currentPath;
    private long startRecordTimestamp = 0;
    /**
     * Holder last accepted by setPreviewDisplay; stopNewRecord records the next piece onto its
     * surface.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs a Looper.
     */
    private MyHandler handler = new MyHandler(this);

    private RecordPresenter() {
    }

    private static class Holder {
        private static RecordPresenter recordPresenter = new RecordPresenter();
    }

    public static RecordPresenter getInstance() {
        return Holder.recordPresenter;
    }

    /**
     * Opens the back camera once; while mCamera is set, a repeat call only logs. A failed open
     * leaves mCamera null, so hasInit stays false and later calls return early.
     */
    public void init() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (Exception e) {
                e.printStackTrace();
                mCamera = null;
            }
            // A recorder made by an earlier call whose camera failed to open is reused.
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }
            // Picks the first profile the device has, in the order 720P, 480P, HIGH, LOW, CIF,
            // 1080P. If none exists, profile stays null and startPreview and startRecord do
            // nothing.
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            }
            DLog.d(TAG, "profile: " + (profile == null ? "none"
                    : profile.videoFrameWidth + "  " + profile.videoFrameHeight));
        } else {
            DLog.d(TAG, "repeat init");
        }
    }

    public boolean hasInit() {
        return mCamera != null;
    }

    public void release() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public CamcorderProfile getProfile() {
        return profile;
    }

    public void setManualRecording(boolean manualRecording) {
        DLog.d(TAG, "setManualRecording: " + manualRecording);
        isManualRecording = manualRecording;
        // Turning on removes any pending BLOCK_RECORD and arms one 61 s ahead; turning off drops
        // every pending message, so no split follows.
        if (manualRecording) {
            handler.removeMessages(MyHandler.BLOCK_RECORD);
            handler.sendEmptyMessageDelayed(MyHandler.BLOCK_RECORD, RECORD_PIECE_TIME);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isManualRecording() {
        return isManualRecording;
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            try {
                // reconnect locks the camera to this process again after MediaRecorder has used
                // it; a failure is only logged.
                mCamera.reconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        if (mCamera == null) {
            DLog.d(TAG, "setPreviewDisplay mCamera == null");
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            // Rotates the display 90 degrees, matching the 90 degree orientation hint the recorder
            // writes.
            mCamera.setDisplayOrientation(90);
            surfaceHolder = holder;
        } catch (IOException e) {
            e.printStackTrace();
            DLog.d(TAG, "setPreviewDisplay IOException");
        }
        DLog.d(TAG, "setPreviewDisplay ok");
    }

    public void setAutoFocus(Camera.AutoFocusCallback callback) {
        if (mCamera != null) {
            try {
                mCamera.autoFocus(callback);
                DLog.d(TAG, "autoFocus");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPreview() {
        if (profile == null || mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // Preview size comes from the recording profile's frame size, so preview and recording
        // share one resolution.
        parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mCamera.setParameters(parameters);
        try {
            mCamera.startPreview();
        } catch (Exception e) {
            toast("启动摄像头失败");
        }
        DLog.d(TAG, "startPreview ok");
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // A failed focus requests autoFocus again with this callback, repeating until one
        // succeeds.
        if (!success) {
            camera.autoFocus(this);
            DLog.d(TAG, "autoFocus fail !");
        } else {
            DLog.d(TAG, "auto focus success !");
        }
    }

    public void startRecord(Surface surface, String caller) {
        if (profile == null || mCamera == null) {
            return;
        }
        // A second start while a piece is being written is ignored; stopNewRecord relies on this
        // when its stop was refused.
        if (isRecording) {
            DLog.d(TAG, "repeat record !!!");
            return;
        }
        isRecording = true;
        startRecordTimestamp = System.currentTimeMillis();
        DLog.d(TAG, "begin record " + caller);
        // The leading underscore marks the file as not yet converted.
        currentPath = generateVideoPath();
        // Preview stops and the camera is unlocked before MediaRecorder takes it, and the sources
        // are set before setProfile, as MediaRecorder requires.
        mCamera.stopPreview();
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setProfile(profile);
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setPreviewDisplay(surface);
        mMediaRecorder.setOutputFile(currentPath);
        try {
            // A prepare failure is only logged; start then throws, and the catch below undoes the
            // attempt.
            mMediaRecorder.prepare();
        } catch (IOException e) {
            DLog.d(TAG, "mMediaRecorder.prepare fail: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A recorder that did not start is reset and the camera taken back, so nothing counts
            // as recording and a later start can try again.
            mMediaRecorder.reset();
            isRecording = false;
            try {
                mCamera.reconnect();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            toast("暂时不支持您的手机");
        }
        mCamera.autoFocus(this);
        DLog.d(TAG, "end record " + caller);
    }

    public boolean stopRecord(String caller) {
        // Stops only a running manual recording at least RECORD_MIN_TIME old. For example, a
        // recording started at 10000 ms and stopped at 10600 ms gives 600 < 1000, so the call
        // returns false and recording goes on.
        if (!isManualRecording) {
            return false;
        }
        if (!isRecording) {
            DLog.d(TAG, "repeat stop record !!!");
            return false;
        }
        if (System.currentTimeMillis() - startRecordTimestamp < RECORD_MIN_TIME) {
            DLog.d(TAG, "record time too short, skip stop record");
            return false;
        }
        // Cleared before the stop call, so a stop that throws still counts as stopped.
        isRecording = false;
        DLog.d(TAG, "begin stop record " + caller);
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
            DLog.d(TAG, "mMediaRecorder.stop() fail");
            mMediaRecorder.release();
            mMediaRecorder = new MediaRecorder();
        }
        // Clears the piece timer; stopNewRecord arms it again after this call.
        handler.removeCallbacksAndMessages(null);
        // The raw file goes to the conversion queue, which gives it its final name.
        CompressPresenter.getInstance().compress(currentPath);
        DLog.d(TAG, "end stop record " + caller);
        return true;
    }

    // Ends the current piece and immediately starts the next one
    private void stopNewRecord() {
        DLog.d(TAG, "stopNewRecord");
        // Removing and then sending again keeps a single pending split. If stopRecord declined,
        // startRecord returns early because isRecording is still true.
        handler.removeMessages(MyHandler.BLOCK_RECORD);
        stopRecord("RecordPresenter");
        handler.sendEmptyMessageDelayed(MyHandler.BLOCK_RECORD, RECORD_PIECE_TIME);
        startRecord(surfaceHolder.getSurface(), "RecordPresenter");
    }

    private String generateVideoPath() {
        File saveFolder = new File(SDCardUtils.getSDCardPath() + "/CarDriver/");
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }
        // The millisecond timestamp becomes the name, e.g. _1234567890123.mp4; conversion later
        // drops the underscore.
        String name = "_" + System.currentTimeMillis() + ".mp4";
        return saveFolder + "/" + name;
    }

    public List<Video> getVideo() {
        List<Video> data = new ArrayList<>();
        File saveFolder = new File(SDCardUtils.getSDCardPath() + "/CarDriver/");

        if (!saveFolder.exists()) {
            return data;
        }
        for (File tempVideo : saveFolder.listFiles()) {
            // Only converted files (no leading underscore) are listed. A video without a .jpg gets
            // one generated but is left out of this result; it appears on a later call once the
            // thumbnail exists.
            if (tempVideo.getName().endsWith(".mp4") && !tempVideo.getName().startsWith("_")) {
                String imagePath = tempVideo.getPath().replace(".mp4", ".jpg");
                File imageFile = new File(imagePath);
                if (!imageFile.exists()) {
                    VideoThumbUtil.generateVideoThumb(imagePath, tempVideo.getPath());
                } else {
                    // The time label is parsed from the numeric file name.
                    String time = DateUtils.getFormatDate(Long.parseLong(tempVideo.getName().replace(".mp4", "")));
                    data.add(new Video(tempVideo.getPath(), imagePath, time));
                }
            }
        }
        Collections.sort(data);
        return data;
    }

    /**
     * Holds the presenter weakly so pending messages do not keep it alive.
     */
    private static class MyHandler extends Handler {
        private static final int BLOCK_RECORD = 1000;
        private WeakReference<RecordPresenter> presenterWeakReference;

        public MyHandler(RecordPresenter presenter) {
            this.presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecordPresenter presenter = presenterWeakReference.get();
            if (presenter == null) {
                return;
            }
            switch (msg.what) {
                case BLOCK_RECORD:
                    DLog.d(TAG, "BLOCK_RECORD");
                    // The split runs on the record thread, in order with the other camera and
                    // recorder calls.
                    RecordThreadPool.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            presenter.stopNewRecord();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Camera and recorder calls run on the record thread, which has no Looper, so a toast is
     * shown from the main thread.
     */
    private static void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DriverApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sums the sizes of every file in the folder, raw recordings and thumbnails included; a
     * missing folder gives 0.
     */
    public long getVideoSize() {
        long size = 0;
        File saveFolder = new File(SDCardUtils.getSDCardPath() + "/CarDriver/");
        File[] files = saveFolder.listFiles();
        if (files == null) {
            return size;
        }
        for (File file : files) {
            if (file.exists()) {
                size += file.length();
            }
        }
        return size;
    }
}
