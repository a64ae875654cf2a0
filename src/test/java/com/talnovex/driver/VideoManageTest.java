/*
 * Tests the video manager, opened from settings, which shows videos newest first in ListView rows
 * of three cells. Each test makes n videos with the stamps T+1 to T+n. It then clicks cells found
 * with cell, counts checked boxes with selected, and reads time labels with shown. Each of these
 * helpers idles the main looper first, so pending list updates are laid out. A long press or the
 * menu button turns selection on. Delete and save end with a dialog whose message the test waits
 * for through message, and when nothing is selected an alert asks for a video instead.
 */
package com.talnovex.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.driver.module.player.VideoActivity;
import com.talnovex.driver.module.setting.SettingActivity;
import com.talnovex.driver.module.video.VideoManageActivity;
import com.talnovex.driver.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The video manager, three videos a row, with select, delete and save. */
public class VideoManageTest extends AppTestBase {

    /**
     * Base time stamp for the video files; labels formats T + offset with DateUtils to match the
     * screen.
     */
    static final long T = 1_500_000_000_000L;
    /**
     * The ids of the views in each cell, indexed by the cell's slot 0 to 2 within a row.
     */
    static final int[] VIDEO = {R.id.video_1, R.id.video_2, R.id.video_3};
    static final int[] BOX = {R.id.checkbox_1, R.id.checkbox_2, R.id.checkbox_3};
    static final int[] TIME = {R.id.duration_1, R.id.duration_2, R.id.duration_3};
    static final int[] SLOT = {R.id.video_layout_1, R.id.video_layout_2, R.id.video_layout_3};

    @Test
    public void listsNewestFirstAndLongPressThenDeleteRemovesOnlyThatVideo() throws Exception {
        File[] v = videos(7);
        VideoManageActivity a = open();

        // Seven videos in rows of three need 3 rows, since 7 / 3 rounded up is 3.
        assertEquals(3, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(labels(7, 6, 5, 4, 3, 2, 1), shown(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_layout).getVisibility());

        // Row 0 holds T+7, T+6 and T+5, so slot 1 is the video with stamp T+6, which is v[5].
        cell(a, 0, VIDEO[1]).performLongClick();
        CheckBox box = (CheckBox) cell(a, 0, BOX[1]);
        assertTrue(box.isChecked() && box.isShown());
        for (int id : new int[]{R.id.delete_layout, R.id.select_layout, R.id.save_layout}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }

        a.findViewById(R.id.delete_layout).performClick();
        await(() -> "删除完成".equals(message()));
        assertFalse(v[5].exists());
        assertFalse(new File(folder, (T + 6) + ".jpg").exists());
        // Seven videos and seven thumbnails made 14 files, and deleting one pair leaves 12.
        assertEquals(12, folder.list().length);
        assertEquals(labels(7, 5, 4, 3, 2, 1), shown(a));
    }

    @Test
    public void withoutVideosTheEmptyTipShowsAndTheBarHides() throws Exception {
        VideoManageActivity a = open();

        // The layout has no empty_tip view, so the tip is found by its text, and get(0) fails if
        // it is missing.
        assertNull(a.findViewById(R.id.empty_tip));
        ArrayList<View> tips = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(tips, "暂无视频", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(tips.get(0).isShown());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_layout).getVisibility());
    }

    @Test
    public void selectAllCountsVideosNotRows() throws Exception {
        videos(7);
        VideoManageActivity a = open();
        a.findViewById(R.id.menu_layout).performClick();
        View all = a.findViewById(R.id.select_layout);

        all.performClick();
        // Select all marks all 7 videos, not just the 3 rows.
        await(() -> selected(a) == 7);
        cell(a, 0, VIDEO[0]).performClick();
        cell(a, 1, VIDEO[1]).performClick();
        // In selection mode a tap unchecks a selected cell, so three taps leave 7 - 3 = 4
        // selected.
        cell(a, 2, VIDEO[0]).performClick();
        assertTrue(a.isSelectStatus());
        assertEquals(4, selected(a));

        // Select all toggles: from a partial selection it selects all 7, and pressed again it
        // clears all of them.
        all.performClick();
        await(() -> selected(a) == 7);
        all.performClick();
        await(() -> selected(a) == 0);
    }

    @Test
    public void menuTurnsSelectionModeOnAndOffSoATapPlaysAgain() throws Exception {
        videos(2);
        VideoManageActivity a = open();
        View menu = a.findViewById(R.id.menu_layout);

        menu.performClick();
        cell(a, 0, VIDEO[0]).performClick();
        assertEquals(1, selected(a));
        assertNull(shadowOf(a).getNextStartedActivity());

        // A second menu press leaves selection mode, so the next tap plays the video instead of
        // selecting it.
        menu.performClick();
        cell(a, 0, VIDEO[1]).performClick();
        assertEquals(VideoActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteOrSaveWithNothingSelectedAsksForAVideo() throws Exception {
        videos(2);
        VideoManageActivity a = open();
        a.findViewById(R.id.menu_layout).performClick();

        for (int id : new int[]{R.id.delete_layout, R.id.save_layout}) {
            a.findViewById(id).performClick();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert instanceof android.support.v7.app.AlertDialog && alert.isShowing());
            assertEquals("请选择视频",
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            alert.dismiss();
        }
        // Two videos and two thumbnails make 4 files, so nothing was deleted.
        assertEquals(4, folder.list().length);
    }

    @Test
    public void saveCopiesTheSelectedVideoToTheGalleryAndEndsSelection() throws Exception {
        File[] v = videos(2);
        VideoManageActivity a = open();
        // Row 0 holds T+2 and then T+1, so slot 1 is v[0].
        cell(a, 0, VIDEO[1]).performLongClick();

        a.findViewById(R.id.save_layout).performClick();
        await(() -> "保存完成".equals(message()));

        // Saving copies only the selected video into the DCIM Camera folder, keeps the original,
        // and ends selection mode.
        File camera = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        assertTrue(new File(camera, v[0].getName()).exists());
        assertFalse(new File(camera, v[1].getName()).exists());
        assertTrue(v[0].exists());
        assertFalse(a.isSelectStatus());
        assertFalse(cell(a, 0, BOX[1]).isShown());
        assertFalse(a.findViewById(R.id.delete_layout).isShown());
    }

    @Test
    public void tapOutsideSelectionPlaysThatVideoThenTheNewerOnes() throws Exception {
        File[] v = videos(4);
        VideoManageActivity a = open();

        // Row 0 holds T+4, T+3 and T+2, so slot 2 is v[1]. The player gets v[1] and every newer
        // video, oldest first.
        cell(a, 0, VIDEO[2]).performClick();

        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(new String[]{v[1].getPath(), v[2].getPath(), v[3].getPath()},
                intent.getStringArrayExtra("video_url"));
    }

    @Test
    public void backKeyClosesTheScreen() throws Exception {
        VideoManageActivity a = open();

        // onKeyDown is called on the activity directly, not through key dispatch.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(a.isFinishing());
    }

    /** Videos recorded at T + 1 .. T + n; index i holds T + i + 1. */
    private File[] videos(int n) throws Exception {
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            files[i] = video(T + i + 1);
        }
        return files;
    }

    private VideoManageActivity open() {
        // Settings is launched with no intent, and its manager row supplies the intent that opens
        // this screen.
        SettingActivity settings = launch(SettingActivity.class, null);
        settings.findViewById(R.id.manager_video).performClick();
        return launch(VideoManageActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    private static View cell(VideoManageActivity a, int row, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt indexes the row views the ListView holds now, so row means a laid-out row.
        return ((ListView) a.findViewById(R.id.list)).getChildAt(row).findViewById(id);
    }

    private static List<String> labels(int... offsets) {
        List<String> labels = new ArrayList<>();
        for (int offset : offsets) {
            labels.add(DateUtils.getFormatDate(T + offset));
        }
        return labels;
    }

    /** The time labels of the shown videos, row by row. */
    private static List<String> shown(VideoManageActivity a) {
        List<String> labels = new ArrayList<>();
        ListView list = a.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        for (int row = 0; row < list.getChildCount(); row++) {
            for (int slot = 0; slot < 3; slot++) {
                // Empty slots, such as the two left in the last row by 7 videos, are not shown and
                // are skipped.
                if (list.getChildAt(row).findViewById(SLOT[slot]).isShown()) {
                    labels.add(((TextView) list.getChildAt(row).findViewById(TIME[slot]))
                            .getText().toString());
                }
            }
        }
        return labels;
    }

    private static int selected(VideoManageActivity a) {
        int count = 0;
        ListView list = a.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        for (int row = 0; row < list.getChildCount(); row++) {
            for (int box : BOX) {
                CheckBox check = list.getChildAt(row).findViewById(box);
                // A box counts only when it is both shown and checked, so outside selection mode
                // the count is 0.
                count += check.isShown() && check.isChecked() ? 1 : 0;
            }
        }
        return count;
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the text only while the latest dialog is showing and has a dialog_message view,
        // and null otherwise, so await keeps checking until the message appears.
        TextView text = dialog == null ? null : dialog.findViewById(R.id.dialog_message);
        return dialog != null && dialog.isShowing() && text != null ? text.getText().toString() : null;
    }
}
