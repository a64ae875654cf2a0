package com.talnovex.driver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.talnovex.driver.app.DriverApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoThumbUtil {

    /**
     * The nested holder puts off creating the executor until getThreadPool is first called, and
     * class initialization makes that happen once.
     */
    private static class Holder {
        /**
         * One worker thread runs the queued thumbnail jobs one at a time, in the order they were
         * submitted.
         */
        private static ExecutorService pool = Executors.newSingleThreadExecutor();
    }

    public static ExecutorService getThreadPool() {
        return Holder.pool;
    }

    public static void generateVideoThumb(final String thumbPath, final String videoPath) {
        getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                File thumbFile = new File(thumbPath);
                // The check runs on the worker thread, so of two queued requests for the same
                // thumbPath, the second finds the file the first one wrote and does nothing.
                if (!thumbFile.exists()) {
                    Bitmap thumbBitmap = createVideoThumbnail(videoPath, 180, 180, DriverApplication.getContext());
                    if (thumbBitmap != null) {
                        saveBitmap(thumbBitmap, thumbPath);
                    }
                }
            }
        });
    }

    /**
     * Blocks the caller while the video is decoded and the file is written; it bypasses the
     * executor, so it can run at the same time as a queued job.
     */
    public static void generateVideoThumbSync(final String thumbPath, final String videoPath) {
        File thumbFile = new File(thumbPath);
        if (!thumbFile.exists()) {
            Bitmap thumbBitmap = createVideoThumbnail(videoPath, 180, 180, DriverApplication.getContext());
            if (thumbBitmap != null) {
                saveBitmap(thumbBitmap, thumbPath);
            }
        }
    }

    /**
     * 获取视频的缩略图
     *
     * @param filePath 视频的位置
     * @param width    生成缩略图大小
     * @param height   生成缩略图大小
     * @return 视频的缩略图
     */
    private static Bitmap createVideoThumbnail(String filePath, int width, int height, Context context) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath, new HashMap<String, String>());
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Unreadable source: fall back to the URI-based retriever below.
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            // Release runs whether or not decoding threw, freeing this retriever before any
            // fallback creates a second one.
            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }


        }

        // Reached with null both when a decode threw and when getFrameAtTime returned no frame.
        if (bitmap == null) {
            return createVideoThumbnailFromUri(filePath, width, height, context);
        }

        // Scales the frame until it covers width×height, then crops the centre: a 1920×1080 frame
        // becomes 320×180, then its middle 180×180; the recycle option frees the full-size frame.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

    /**
     * 获取视频的缩略图
     *
     * @param filePath 视频的位置
     * @param width    生成缩略图大小
     * @param height   生成缩略图大小
     * @return 视频的缩略图
     */
    private static Bitmap createVideoThumbnailFromUri(String filePath, int width, int height, Context context) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(context, Uri.parse("file://" + filePath));
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Unreadable source: no thumbnail.
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }

        // There is no further fallback here, so the caller gets null and writes nothing.
        if (null != bitmap) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }

        return bitmap;
    }

    /**
     * Writes only if no file exists yet at filePath, as JPEG at quality 100. On an I/O error the
     * partly written file is removed, so a later call writes it again; the error is only logged.
     */
    private static void saveBitmap(Bitmap bitmap, String filePath) {

        File file = new File(filePath);
        if (!file.exists() && bitmap != null) {
            FileOutputStream outStream = null;
            try {
                // createNewFile only reports whether it made the file; writing goes ahead either
                // way, since FileOutputStream creates or truncates it.
                if (file.createNewFile()) {
                    DLog.d("Bb", "create file ok");
                }
                outStream = new FileOutputStream(file);
                // A false result from compress is turned into an IOException so it reaches the
                // catch that deletes the partial file.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                    throw new IOException("compress fail");
                }
                outStream.flush();
                outStream.close();
            } catch (FileNotFoundException ex) {
                DLog.d("Bb", ex.getMessage());
            } catch (IOException ex) {
                DLog.d("Bb", ex.getMessage());
                file.delete();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

    }
}
