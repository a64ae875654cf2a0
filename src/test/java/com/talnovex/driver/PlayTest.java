/*
 * Checks that tapping a video in the main screen's list starts VideoActivity with the path of the
 * tapped video and of every newer one. The player then plays these in order and shows a toast only
 * after the last one ends. The share, switch and close buttons of the player are checked too.
 * video, from AppTestBase, makes a file named by its time stamp. play launches the player directly
 * with one path, and button finds the player's controls by view tag.
 */
package com.talnovex.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.talnovex.driver.module.home.MainActivity;
import com.talnovex.driver.module.player.VideoActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Playing videos from the main screen's list, and the player's buttons. */
public class PlayTest extends AppTestBase {

    @Test
    public void tapPlaysThatVideoThenEachNewerOneThenSaysDone() throws Exception {
        // The list shows newest first, so position 1 holds the 2000 video.
        video(1000L);
        File second = video(2000L);
        File newest = video(3000L);
        MainActivity main = startApp();
        RecyclerView list = main.findViewById(R.id.horizontal_recycler_view);
        // startApp() idled the main looper, which ran the layout pass that binds the items.

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The extra holds the tapped video and each newer one, oldest of them first: 2000 and then
        // 3000.
        assertArrayEquals(new String[]{second.getPath(), newest.getPath()},
                intent.getStringArrayExtra(VideoActivity.VIDEO_URL));

        // The player is launched with the captured intent, so it gets the same path array.
        VideoActivity player = launch(VideoActivity.class, intent);
        ShadowVideoView video = shadowOf(videoView(player));
        assertEquals(Uri.fromFile(second).toString(), video.getVideoURIString());
        // Calling onCompletion(null) acts as the end of playback, and the player moves to the next
        // path.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(Uri.fromFile(newest).toString(), video.getVideoURIString());
        // One path is still left, so the finished toast must not have shown yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("播放完", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheFileThroughTheFileProvider() throws Exception {
        VideoActivity player = play(video(1000L));

        button(player, "share").performClick();

        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The video is shared as a content URI from the app's file provider, not as a file path,
        // and the last path segment keeps the file name.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.talnovex.driver.fileprovider", stream.getAuthority());
        assertEquals("1000.mp4", stream.getLastPathSegment());
    }

    @Test
    public void switchTogglesLandscapeAndPortraitAndCloseFinishes() throws Exception {
        VideoActivity player = play(video(1000L));

        // The same button toggles orientation: the first press asks for landscape, the second for
        // portrait.
        button(player, "switch").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        button(player, "switch").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        button(player, "close").performClick();
        assertTrue(player.isFinishing());
        // Closing finishes the activity and leaves its video view stopped.
        assertEquals(ShadowVideoView.STOP, shadowOf(videoView(player)).getCurrentVideoState());
    }

    private VideoActivity play(File file) {
        return launch(VideoActivity.class,
                new Intent().putExtra(VideoActivity.VIDEO_URL, new String[]{file.getPath()}));
    }

    private static SuperVideoPlayer player(VideoActivity activity) {
        return activity.findViewById(R.id.video_player_item_1);
    }

    private static View button(VideoActivity activity, String tag) {
        return player(activity).findViewWithTag(tag);
    }

    /**
     * The VideoView is taken to be the player's first child, and the cast fails if another view is
     * there.
     */
    private static VideoView videoView(VideoActivity activity) {
        return (VideoView) player(activity).getChildAt(0);
    }
}
