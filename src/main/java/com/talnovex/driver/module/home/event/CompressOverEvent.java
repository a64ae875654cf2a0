package com.talnovex.driver.module.home.event;

import com.talnovex.driver.module.home.bean.Video;

/**
 * Posted on EventBus when CompressPresenter has finished a piece; MainActivity lists it.
 */
public class CompressOverEvent {

    private Video video;

    public CompressOverEvent(Video video) {
        this.video = video;
    }

    public Video getVideo() {
        return video;
    }
}
