// Stand-in written for this project: the real library is not served by Maven Central.
// A platform VideoView with a bar of three buttons (close, share, switch page type).
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;

public class SuperVideoPlayer extends RelativeLayout implements MediaController.MediaControlImpl {

    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();

        void onShareVideo(String url);

        void onError();
    }

    private VideoView mVideoView;
    private Button mSwitchButton;
    private VideoPlayCallbackImpl mVideoPlayCallback;
    private MediaController.MediaControlImpl mMediaControl;
    private String mCurrentPath;

    public SuperVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onPlayFinish();
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onError();
                }
                return true;
            }
        });

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.addView(createButton(context, "关闭", "close"));
        bar.addView(createButton(context, "分享", "share"));
        mSwitchButton = createButton(context, "全屏", "switch");
        bar.addView(mSwitchButton);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, barParams);
    }

    private Button createButton(Context context, String text, final String tag) {
        Button button = new Button(context);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaControl == null) {
                    return;
                }
                if ("close".equals(tag)) {
                    mMediaControl.onClose();
                } else if ("share".equals(tag)) {
                    mMediaControl.onShare();
                } else {
                    mMediaControl.onPageTurn();
                }
            }
        });
        return button;
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
        mVideoPlayCallback = videoPlayCallback;
    }

    /**
     * The control bar is always visible here, so there is nothing to hide.
     */
    public void setAutoHideController(boolean autoHideController) {
    }

    public void setMediaControlCallBack(MediaController.MediaControlImpl mediaControl) {
        mMediaControl = mediaControl;
    }

    /**
     * Plays a plain file path (or a uri that already has a scheme). isNetUrl is not used.
     */
    public void loadVideo(String path, boolean isNetUrl) {
        mCurrentPath = path;
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(path));
        }
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    public void setPageType(MediaController.PageType pageType) {
        mSwitchButton.setText(pageType == MediaController.PageType.EXPAND ? "退出全屏" : "全屏");
    }

    public void close() {
        mVideoView.stopPlayback();
    }

    @Override
    public void onPageTurn() {
        if (mVideoPlayCallback != null) {
            mVideoPlayCallback.onSwitchPageType();
        }
    }

    @Override
    public void onShare() {
        if (mVideoPlayCallback != null) {
            mVideoPlayCallback.onShareVideo(mCurrentPath);
        }
    }

    @Override
    public void onClose() {
        if (mVideoPlayCallback != null) {
            mVideoPlayCallback.onCloseVideo();
        }
    }
}
