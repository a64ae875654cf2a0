/*
 * Actions the video management screen hands to its presenter: playing from a position, setting
 * every selection flag, deleting or saving the selected videos of a list, and releasing the view.
 */
package com.talnovex.driver.module.video.presenter;

import android.content.Context;

import com.talnovex.driver.module.home.bean.Video;

import java.util.List;

public interface VideoManagePresenter {
    public void onDestroy();
    public void playVideo(Context context, int currentPosition, List<Video> videoList);
    public void onSelectAllVideo(List<Video> videoList, boolean isSelectAll);
    public void delete(List<Video> videoList);
    public void save(List<Video> videoList, Context context);
}
