package com.talnovex.driver.module.video.view;

/**
 * What VideoManagePresenterImpl reports back to the video manager screen.
 */
public interface VideoManageView {
    public void refreshList();

    public void onDeleteNum(int num);

    public void onDeleteOne();

    public void onDeleteOver();

    public void onSaveNum(int num);

    public void onSaveOne();

    public void onSaveOver();
}
