/*
 * Plays a sequence of video paths, passed as a String array in the launching intent, in a
 * full-screen player that keeps the screen on. onCreate sizes the player to the screen, reads the
 * array and starts the first path. The player's finish callback calls playVideo again, which
 * advances a shared index until the array runs out and then shows a toast. The same callback
 * object also toggles between portrait and landscape, shares the current file through the system
 * chooser, and closes the player before finishing the activity.
 */
package com.talnovex.driver.module.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.talnovex.driver.R;
import com.talnovex.driver.utils.DLog;

import java.io.File;

public class VideoActivity extends Activity {

    private static final String TAG = "VideoActivity";

    /**
     * Intent extra key under which a caller passes the String array of video paths to play in
     * order.
     */
    public static final String VIDEO_URL = "video_url";

    private SuperVideoPlayer mSuperVideoPlayer;

    /**
     * Read from the intent in onCreate and null when the extra is absent, which playVideo treats
     * as nothing left to play.
     */
    private String[] videoURL;

    /**
     * Index of the next path to play; it only ever increases, so each path plays once per activity
     * instance.
     */
    private int currentPathIndex = 0;

    /**
     * 播放器的回调
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {

        @Override
        public void onCloseVideo() {
            mSuperVideoPlayer.close();
            finish();
        }

        @Override
        public void onSwitchPageType() {
            // Only LANDSCAPE counts as landscape; any other requested orientation, including the
            // unspecified default, is treated as portrait, so the first tap switches to landscape.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//切换竖屏
                VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {//切换横屏
                VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        /**
         * 视频播放结束的回调，接着播放下一个
         */
        @Override
        public void onPlayFinish() {
            DLog.d(TAG, "onPlayFinish: ");
            // After the last path has played, playVideo shows the finished toast instead of
            // starting over.
            playVideo();
        }

        @Override
        public void onShareVideo(String url) {
            DLog.d(TAG, "onShareVideo: " + url);

            Intent share = new Intent();
            //外部的应用想要访问我们的内容，必须要给他一个Uri
            url = url.replace("file://", "");
            Uri photoUri = Uri.fromFile(new File(url));
            // From Android N a plain file Uri cannot be handed to another app, so a content Uri
            // from FileProvider replaces the one built above; the authority string has to match
            // the provider declared for the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri，进行封装
                photoUri = FileProvider.getUriForFile(VideoActivity.this, "com.talnovex.driver.fileprovider", new File(url));
                //给目标应用一个临时授权
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, photoUri);
            // The generic video MIME type lets the chooser offer any app that accepts video.
            share.setType("video/*");
            startActivity(Intent.createChooser(share, "分享到"));
        }

        /**
         * 播放错误的回调
         */
        @Override
        public void onError() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_video);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSuperVideoPlayer = findViewById(R.id.video_player_item_1);

        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);

        // 是否自动隐藏控制器，false是不会隐藏的，播放视频期间，一直会在
        mSuperVideoPlayer.setAutoHideController(false);

        // The player is given the full screen width and height in pixels, measured once at
        // creation.
        float playerWidth = DensityUtil.getWidthInPx(this);
        float playerHeight = DensityUtil.getHeightInPx(this) ;
        mSuperVideoPlayer.getLayoutParams().height = (int) playerHeight;
        mSuperVideoPlayer.getLayoutParams().width = (int) playerWidth;


        Intent intent = getIntent();
        videoURL = intent.getStringArrayExtra(VIDEO_URL);

        playVideo();

    }

    private void playVideo() {
        // Covers both a missing extra and the end of the array; with three paths, calls at index
        // 0, 1 and 2 play and the fourth call only shows the toast.
        if (videoURL != null && videoURL.length > currentPathIndex) {
            String path = videoURL[currentPathIndex];
            // The index advances before loading, so the next finish callback picks up the
            // following path.
            currentPathIndex++;
            /** 加载单个视频地址 */
            mSuperVideoPlayer.loadVideo(path, false);
            mSuperVideoPlayer.setMediaControlCallBack(mSuperVideoPlayer);
        } else {
            Toast.makeText(VideoActivity.this, "播放完", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 一定要 在Activity destroy 的时候也停止 播放
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSuperVideoPlayer.close();
    }
}
