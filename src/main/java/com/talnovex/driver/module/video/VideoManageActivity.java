/*
 * Lists recorded videos from RecordPresenter in a grid of three per list row. The user can play
 * one, or enter a selection mode to delete chosen videos or save them to the gallery through
 * VideoManagePresenter. Taps and long presses on a cell arrive with the list row position and the
 * cell view, and are mapped to a flat list index of row times three plus the cell's column.
 * Selection state is kept in each Video's select flag, in the counter mSelectNum and in the
 * mIsSelectStatus flag; the bottom bar, the adapter and the click handlers have to keep these in
 * step. The presenter reports progress through callbacks: the num callback starts a count, the one
 * callbacks advance it, and the over callback ends selection mode.
 */
package com.talnovex.driver.module.video;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.talnovex.driver.R;
import com.talnovex.driver.module.home.bean.Video;
import com.talnovex.driver.module.home.presenter.RecordPresenter;
import com.talnovex.driver.module.video.presenter.VideoListViewAdapter;
import com.talnovex.driver.module.video.presenter.VideoManagePresenter;
import com.talnovex.driver.module.video.presenter.VideoManagePresenterImpl;
import com.talnovex.driver.module.video.view.VideoManageView;
import com.talnovex.driver.utils.DLog;
import com.talnovex.driver.widget.BaseActivity;
import com.talnovex.driver.widget.BaseListAdapter;
import com.talnovex.driver.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VideoManageActivity extends BaseActivity implements VideoManageView, BaseListAdapter.onInternalClickListener, BaseListAdapter.onInternalLongClickListener, View.OnClickListener {

    private static final String TAG = "VideoManageActivity";

    @BindView(R.id.list)
    ListView mListView;

    @BindView(R.id.border)
    View border;

    @BindView(R.id.bottom_layout)
    View bottomLayout;

    /**
     * Replaced in init by the list that RecordPresenter returns, which the adapter displays and
     * which delete and save pass to the presenter.
     */
    private List<Video> mChildList = new ArrayList<>(10);

    private VideoManagePresenter mPresenter;
    private VideoListViewAdapter mAdapter;
    /**
     * Progress counters for the running delete or save, reset by each start callback.
     */
    private int mTotalNum;
    private int mDoneNum;

    /**
     * Number of videos whose select flag is set; while it is zero, delete and save only show a
     * prompt.
     */
    private int mSelectNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manage);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("视频管理");

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The presenter receives this activity as its view, so it can call back with delete and
        // save progress.
        mPresenter = new VideoManagePresenterImpl(this);

        init();
        initUI();
    }

    private void init() {
        // Has to run before initUI, which hands this list to the adapter.
        mChildList = RecordPresenter.getInstance().getVideo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        mAdapter = new VideoListViewAdapter(this);
        mAdapter.setList(mChildList);

        // 设置外对外的一些Item事件的回调，例如其中的某个控件的click事件等等
        mAdapter.setOnInViewClickListener(R.id.video_1, this);
        mAdapter.setOnInViewClickListener(R.id.video_2, this);
        mAdapter.setOnInViewClickListener(R.id.video_3, this);

        // 每行三个视频的长按事件
        mAdapter.setOnInViewLongClickListener(R.id.video_1, this);
        mAdapter.setOnInViewLongClickListener(R.id.video_2, this);
        mAdapter.setOnInViewLongClickListener(R.id.video_3, this);

        mListView.setAdapter(mAdapter);

        // The four bottom bar rows share onClick, which dispatches by view id.
        findViewById(R.id.delete_layout).setOnClickListener(this);
        findViewById(R.id.select_layout).setOnClickListener(this);
        findViewById(R.id.save_layout).setOnClickListener(this);
        findViewById(R.id.menu_layout).setOnClickListener(this);

        // With no videos, refreshList inflates the empty tip and hides the bottom bar and the
        // border.
        if (mChildList.size() == 0) {
            refreshList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_layout:
                delete();
                break;

            case R.id.save_layout:
                save();
                break;

            case R.id.menu_layout:
                choose();
                break;

            case R.id.select_layout:
                chooseAll();
                break;

            default:
                break;
        }
    }

    @Override
    public void delete() {
        if (mSelectNum > 0) {
            mPresenter.delete(mChildList);
            // The analytics event tells deleting one video apart from deleting several.
            if (mSelectNum > 1) {
                MobclickAgent.onEvent(this, "DeleteMoreOneVideo");
            } else {
                MobclickAgent.onEvent(this, "DeleteOneVideo");
            }
        } else {
            // With nothing selected, a dialog asks the user to choose a video first.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("提示");
            alert.setMessage("请选择视频");
            alert.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    @Override
    public void save() {
        if (mSelectNum > 0) {
            mPresenter.save(mChildList, this);
            MobclickAgent.onEvent(this, "SaveVideo");
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("提示");
            alert.setMessage("请选择视频");
            alert.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    @Override
    public void choose() {
        if (mPresenter == null) {
            return;
        }

        // The delete row's visibility decides whether the action bar is showing, and so whether
        // this tap enters or leaves selection mode.
        View delete = findViewById(R.id.delete_layout);
        // Selection mode ends with the bar it hides, so a tap plays a video again.
        mIsSelectStatus = delete.getVisibility() != View.VISIBLE;
        if (delete.getVisibility() == View.VISIBLE) {
            delete.setVisibility(View.INVISIBLE);
            findViewById(R.id.select_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.save_layout).setVisibility(View.INVISIBLE);

            mAdapter.setSelectStatus(false);
        } else {
            delete.setVisibility(View.VISIBLE);
            findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.save_layout).setVisibility(View.VISIBLE);
            mAdapter.setSelectStatus(true);
        }

        // Redraws every row so that it reflects the adapter's new select status.
        refreshList();
    }

    @Override
    public void chooseAll() {
        super.chooseAll();
        // Acts as a toggle. If every video is already selected, everything is deselected and the
        // count reset to 0. Otherwise all videos are selected and the count set to their number.
        if (mSelectNum == mChildList.size()) {
            // An empty list also lands here, because 0 equals its size, so the count stays 0.
            mPresenter.onSelectAllVideo(mChildList, false);
            mSelectNum = 0;
        } else {
            mSelectNum = mChildList.size();
            mPresenter.onSelectAllVideo(mChildList, true);
        }
    }

    @Override
    public void refreshList() {
        DLog.d(TAG, "refreshList");
        mAdapter.notifyDataSetChanged();

        // An empty list shows the empty tip and hides the bar and border; a non-empty list shows
        // them again.
        if (mChildList.size() <= 0) {
            ViewStub emptyViewStub = findViewById(R.id.empty_tip);
            // The null check matters because a stub is removed from the layout once it is
            // inflated, so a later lookup may not find it.
            if (emptyViewStub != null) {
                emptyViewStub.inflate();
            }

            bottomLayout.setVisibility(View.GONE);
            border.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            border.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mTotalNum and mDoneNum are shared by delete and save progress, so each start callback
     * resets them before the per-item callbacks count up.
     */
    @Override
    public void onDeleteNum(int num) {
        // A delete of 5 videos starts at 0 of 5, and each onDeleteOne adds one.
        beginLoading(num);
        mTotalNum = num;
        mDoneNum = 0;
    }

    @Override
    public void onDeleteOne() {
        // Progress text is shown as mDoneNum out of mTotalNum, e.g. 2 of 5.
        mDoneNum++;
        loadingNum("删除中...", mDoneNum, mTotalNum);
    }

    @Override
    public void onDeleteOver() {
        loadingOver("删除完成");

        // On completion selection mode ends: the flag, the action rows, the adapter status and the
        // count are all reset before the list is redrawn.
        mIsSelectStatus = false;
        hideMenu();

        mAdapter.setSelectStatus(false);

        mSelectNum = 0;
        refreshList();
    }

    @Override
    public void onSaveNum(int num) {
        // Same reset as onDeleteNum, because save and delete share the counters.
        beginLoading(num);

        mTotalNum = num;
        mDoneNum = 0;
    }

    @Override
    public void onSaveOne() {
        mDoneNum++;
        loadingNum("保存到相册中...", mDoneNum, mTotalNum);
    }

    @Override
    public void onSaveOver() {
        loadingOver("保存完成");

        // Same exit from selection mode as onDeleteOver.
        mIsSelectStatus = false;
        hideMenu();

        mAdapter.setSelectStatus(false);

        mSelectNum = 0;
        refreshList();
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // Null when the tapped cell lies past the end of the list, such as the empty third cell of
        // a last row that holds two videos.
        Video video = getData(v, position);
        if (video == null) {
            return;
        }

        // In selection mode a tap toggles the cell's selection instead of playing the video.
        if (mIsSelectStatus) {
            CheckBox checkBox = getSelectCover(parentV, v);
            if (video.isSelect()) {
                checkBox.setChecked(false);
                video.setSelect(false);

                mSelectNum--;
                // Deselecting the last chosen video leaves selection mode and redraws the list.
                if (mSelectNum < 1) {
                    mIsSelectStatus = false;
                    invalidateOptionsMenu();

                    mAdapter.setSelectStatus(false);

                    refreshList();
                }
            } else {
                checkBox.setChecked(true);
                video.setSelect(true);
                mSelectNum++;
            }

            return;
        }

        // Flat index into the adapter list; for example, row 2 with cell video_3 gives 2 * 3 + 2 =
        // 8. The index and the whole list are passed to the presenter.
        int index = getIndex(v, position);   //是在第几个视频
        mPresenter.playVideo(this, index, mAdapter.getList());

    }

    @Override
    public void onLongClickListener(View parentV, View v, Integer position, Object values) {
        Video video = getData(v, position);
        if (video == null) {
            return;
        }

        // A long press on an unselected video selects it, enters selection mode and shows the
        // action rows; on an already selected video it only re-checks the box and leaves the count
        // unchanged.
        if (!video.isSelect()) {
            mSelectNum++;
            video.setSelect(true);

            mIsSelectStatus = true;
            mAdapter.setSelectStatus(true);

            refreshList();
            showMenu();
        }
        CheckBox checkBox = getSelectCover(parentV, v);
        checkBox.setChecked(true);
    }

    /**
     * Maps a row position and a cell id to the video at row * 3 + column. Returns null when that
     * index is past the end of the list or the id is not one of the three video cells.
     */
    private Video getData(View v, Integer position) {
        switch (v.getId()) {
            case R.id.video_1:
                if (mAdapter.getList().size() > position * 3) {
                    return mAdapter.getList().get(position * 3);
                }
                break;

            case R.id.video_2:
                if (mAdapter.getList().size() > position * 3 + 1) {
                    return mAdapter.getList().get(position * 3 + 1);
                }
                break;

            case R.id.video_3:
                if (mAdapter.getList().size() > position * 3 + 2) {
                    return mAdapter.getList().get(position * 3 + 2);
                }
                break;

            default:
                return null;
        }

        return null;
    }

    /**
     * Same mapping as getData but returns the index; an index out of range or an unknown id gives
     * 0, the first video.
     */
    private int getIndex(View v, Integer position) {
        switch (v.getId()) {
            case R.id.video_1:
                if (mAdapter.getList().size() > position * 3) {
                    return position * 3;
                }
                break;

            case R.id.video_2:
                if (mAdapter.getList().size() > position * 3 + 1) {
                    return position * 3 + 1;
                }
                break;

            case R.id.video_3:
                if (mAdapter.getList().size() > position * 3 + 2) {
                    return position * 3 + 2;
                }
                break;

            default:
                return 0;
        }

        return 0;
    }

    /**
     * Finds the checkbox for the same column inside the row view; returns null for any other id.
     */
    private CheckBox getSelectCover(View parentV, View v) {
        CheckBox checkBox = null;

        switch (v.getId()) {
            case R.id.video_1:
                checkBox = ViewHolder.get(parentV, R.id.checkbox_1);
                break;

            case R.id.video_2:
                checkBox = ViewHolder.get(parentV, R.id.checkbox_2);
                break;

            case R.id.video_3:
                checkBox = ViewHolder.get(parentV, R.id.checkbox_3);
                break;

            default:
                break;
        }

        return checkBox;
    }

    /**
     * Hides the three action rows only when they are visible and leaves the menu row itself
     * showing.
     */
    private void hideMenu() {
        View delete = findViewById(R.id.delete_layout);
        if (delete.getVisibility() == View.VISIBLE) {
            delete.setVisibility(View.INVISIBLE);
            findViewById(R.id.select_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.save_layout).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the rows only when they are INVISIBLE, the state that hideMenu and choose leave them
     * in.
     */
    private void showMenu() {
        View delete = findViewById(R.id.delete_layout);
        if (delete.getVisibility() == View.INVISIBLE) {
            delete.setVisibility(View.VISIBLE);
            findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.save_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        // Finishes the activity after the base class has done its back handling.
        finish();
    }
}
