/*
 * Opens the settings screen from the main screen's setting button, as a user would, and checks
 * what it shows and where its rows lead. It checks the version label, the default record time and
 * its picker, the total size of the video folder, and the rows for the video manager, the
 * agreement and feedback. click idles the main looper after each tap. next takes the intent the
 * activity last started, and SettingActivity and ProtocolActivity are launched from that intent.
 */
package com.talnovex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.driver.module.home.MainActivity;
import com.talnovex.driver.module.setting.ProtocolActivity;
import com.talnovex.driver.module.setting.SettingActivity;
import com.talnovex.driver.module.video.VideoManageActivity;
import com.talnovex.driver.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 10: the settings screen and the user agreement. */
public class SettingTest extends AppTestBase {

    @Test
    public void showsAppVersionDefaultRecordTimeAndFolderSize() throws Exception {
        video(1000L);
        video(2000L);

        SettingActivity setting = openSettings();

        String version = setting.getPackageManager()
                .getPackageInfo(setting.getPackageName(), 0).versionName;
        assertEquals("V1.0.82", version);
        // The label is the app name, a space, and the versionName from the package manager.
        assertEquals(setting.getString(R.string.app_name) + " " + version,
                text(setting, R.id.version_name));
        // With nothing stored yet, the screen shows the one-hour choice.
        assertEquals("1小时", text(setting, R.id.max_record_time));
        // Adds up every file in the folder, thumbnails as well as videos, because the shown size
        // covers them all.
        long size = 0;
        for (File file : folder.listFiles()) {
            size += file.length();
        }
        // Makes sure the size check is not met just because both sides are zero.
        assertTrue(size > 0);
        // The expected text is formatted with the same Formatter call, so the units and locale
        // match.
        assertEquals(Formatter.formatFileSize(setting, size), text(setting, R.id.video_size));
    }

    @Test
    public void pickingTheThirdRecordTimeStoresTwoAndShowsThreeHours() throws Exception {
        SettingActivity setting = openSettings();

        click(setting, R.id.setting_cache);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        // There are four choices. The stored value is the index picked: the default 0 shows one
        // hour, and index 2 shows three hours.
        assertEquals(4, list.getCount());
        // A row view is built for position 2 and handed to the click along with position and id 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        assertEquals(2, SPUtils.get(setting, "RECORD_TIME", 0));
        assertEquals("3小时", text(setting, R.id.max_record_time));
    }

    @Test
    public void rowsOpenTheirScreensAndUpFinishes() throws Exception {
        SettingActivity setting = openSettings();

        click(setting, R.id.manager_video);
        assertEquals(VideoManageActivity.class.getName(), next(setting).getComponent().getClassName());
        click(setting, R.id.protocol);
        assertEquals(ProtocolActivity.class.getName(), next(setting).getComponent().getClassName());
        click(setting, R.id.feedback);
        // Feedback starts an intent whose data uses the mqqopensdkapi scheme.
        assertEquals("mqqopensdkapi", next(setting).getData().getScheme());

        // clickMenuItem(android.R.id.home) acts as the up arrow in the action bar.
        shadowOf(setting).clickMenuItem(android.R.id.home);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void feedbackWithoutQqToasts() throws Exception {
        SettingActivity setting = openSettings();
        // With checkActivities on, starting an intent that no activity resolves throws, so the app
        // has to handle the failure and show a toast instead.
        shadowOf(setting.getApplication()).checkActivities(true);

        click(setting, R.id.feedback);

        assertNull(next(setting));
        assertEquals("未安装QQ或安装的版本不支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementShowsItsTextAndUpFinishes() throws Exception {
        SettingActivity setting = openSettings();
        click(setting, R.id.protocol);

        ProtocolActivity protocol = launch(ProtocolActivity.class, next(setting));

        ArrayList<View> found = new ArrayList<>();
        // Looks for the agreement text anywhere in the window, and exactly one view may hold it.
        protocol.getWindow().getDecorView().findViewsWithText(found,
                protocol.getString(R.string.protocol_content), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals(protocol.getString(R.string.protocol_content),
                ((TextView) found.get(0)).getText().toString());
        shadowOf(protocol).clickMenuItem(android.R.id.home);
        assertTrue(protocol.isFinishing());
    }

    /** Settings opened the way the app does, from the main screen's setting button. */
    private SettingActivity openSettings() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.setting);
        return launch(SettingActivity.class, next(main));
    }

    /** Butter Knife drops clicks until its posted re-enable runs, so the looper runs after each. */
    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent off the shadow's queue, or null when none is left, so each
     * call sees a new start.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
