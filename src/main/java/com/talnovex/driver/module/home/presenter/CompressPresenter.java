/*
 * Queues paths of raw recordings and converts them one at a time on a single background thread,
 * which starts when the singleton is first created. Callers add a path to the concurrent queue and
 * then notify on it: stopRecord does this after each piece, and checkUnCompress does it for
 * leftover raw files. The worker waits on the same queue monitor while nothing is queued. For each
 * path it polls, it converts the file with MediaController, writes a thumbnail and posts the
 * result on EventBus. The queue object serves as both the hand-off list and the lock for wait and
 * notify.
 */
package com.talnovex.driver.module.home.presenter;

import com.talnovex.driver.module.home.bean.Video;
import com.talnovex.driver.module.home.event.CompressOverEvent;
import com.talnovex.driver.utils.DLog;
import com.talnovex.driver.utils.DateUtils;
import com.talnovex.driver.utils.SDCardUtils;
import com.talnovex.driver.utils.VideoThumbUtil;
import com.yovenny.videocompress.MediaController;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * Single background worker that re-encodes raw "_<millis>.mp4" recordings into "<millis>.mp4" and
 * posts a CompressOverEvent for each one it converts.
 */
public class CompressPresenter {
    private static String TAG = "CompressPresenter";
    /**
     * Shared between caller threads and the worker thread; the queue object also serves as the
     * monitor for wait and notify.
     */
    private final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

    /**
     * Starting the worker here gives exactly one worker thread, since the constructor runs once
     * through Holder.
     */
    private CompressPresenter() {
        compressPoll();
    }

    /**
     * The nested holder delays creation, and with it the worker's start, until getInstance is
     * first called; class initialization runs it once.
     */
    private static class Holder {
        private static final CompressPresenter instance = new CompressPresenter();
    }

    public static CompressPresenter getInstance() {
        return Holder.instance;
    }

    /**
     * Re-queues raw files left in the folder (a leading underscore and an .mp4 ending) so they are
     * converted too; a missing folder means nothing to do.
     */
    public void checkUnCompress() {
        File saveFolder = new File(SDCardUtils.getSDCardPath() + "/CarDriver/");

        if (!saveFolder.exists()) {
            return;
        }
        for (File tempVideo : saveFolder.listFiles()) {
            if (tempVideo.getName().endsWith(".mp4") && tempVideo.getName().startsWith("_")) {
                compress(tempVideo.getPath());
            }
        }
    }

    public void compress(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        // The path is queued before notify, so a worker woken by it finds the path. A notify sent
        // while the worker is busy wakes no one, but the worker checks isEmpty again before it
        // waits.
        queue.add(filePath);
        synchronized (queue) {
            queue.notify();
        }

    }

    private void compressPoll() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    // The worker waits only when nothing is queued; with paths pending, it
                    // converts them back to back.
                    if (queue.isEmpty()) {
                        try {
                            DLog.d(TAG, "begin waiting !!!!");
                            synchronized (queue) {
                                // Checked again under the lock: a path queued since the check
                                // above has had its notify already, and waiting would miss it.
                                if (queue.isEmpty()) {
                                    queue.wait();
                                }
                            }
                            DLog.d(TAG, "end waiting !!!!");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            DLog.d(TAG, "wait fail");
                        }
                    }
                    DLog.d(TAG, "begin compress");
                    compress();
                }
            }
        }.start();
    }

    private void compress() {
        // Takes the oldest path, so conversions run in queue order on this one thread.
        String inPath = queue.poll();
        File inputFile = new File(inPath);
        String name = inputFile.getName();
        // The output name is the input name with .mp4 and every underscore removed, then parsed as
        // a number. For example, .../_1234567890123.mp4 gives <sd>/CarDriver/1234567890123.mp4.
        name = name.replace(".mp4", "");
        name = name.replace("_", "");
        String outPath = SDCardUtils.getSDCardPath() + "/CarDriver/" + Long.parseLong(name) + ".mp4";
        DLog.d(TAG, "inPath: " + inPath + "  outPath: " + outPath);
        boolean result = false;
        try {
            // convertVideo runs synchronously on this thread and reports success as a boolean; a
            // thrown exception leaves result false.
            result = MediaController.getInstance().convertVideo(inPath, outPath);
        } catch (Exception e) {
            e.printStackTrace();
            DLog.d(TAG, "compress fail: " + e.getMessage());
        }
        // The raw input is deleted only once conversion succeeded; on failure it stays for the
        // next start's checkUnCompress, any partial output is removed and no event is posted.
        if (result) {
            inputFile.delete();
            File file = new File(outPath);
            // The thumbnail goes next to the output with the same base name and a .jpg ending, the
            // path that getVideo and the event expect.
            VideoThumbUtil.generateVideoThumbSync(file.getPath().replace(".mp4", ".jpg"), file.getPath());
        } else {
            File file = new File(outPath);
            if (file.exists()) {
                file.delete();
            }
            return;
        }
        // The event carries the time parsed from the output file name.
        File file = new File(outPath);
        String imagePath = file.getPath().replace(".mp4", ".jpg");
        String time = DateUtils.getFormatDate(Long.parseLong(file.getName().replace(".mp4", "")));
        Video video = new Video(file.getPath(), imagePath, time);
        EventBus.getDefault().post(new CompressOverEvent(video));
    }
}
