package com.talnovex.driver.module.home.bean;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * A compressed recording, "<millis>.mp4", with its thumbnail and time label. Sorting puts the
 * newest first.
 */
public class Video implements Comparable<Video> {

    private String videoPath;
    private String imagePath;
    private String time;
    private boolean select = false;

    public Video(String videoPath, String imagePath, String time) {
        this.videoPath = videoPath;
        this.imagePath = imagePath;
        this.time = time;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getTime() {
        return time;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int compareTo(@NonNull Video other) {
        return Long.compare(other.recordTime(), recordTime());
    }

    /**
     * The start time of the recording, from its file name.
     */
    private long recordTime() {
        return Long.parseLong(new File(videoPath).getName().replace(".mp4", ""));
    }
}
