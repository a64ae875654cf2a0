/*
 * Each test fakes the apps on the phone with install, presses the main screen's map button through
 * openMap, and then checks what the app did. When the only app is not a map app, an error dialog
 * shows and nothing starts. A single map app is started directly and the main screen finishes. Two
 * map apps are offered in a list dialog, and the row picked is started. openMap waits until the
 * button is enabled again, so every check runs after the app has finished its lookup.
 */
package com.talnovex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talnovex.driver.module.home.MainActivity;
import com.talnovex.driver.widget.dialog.MapListDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The navigation button finds the installed map apps and opens the chosen one. */
public class MapTest extends AppTestBase {

    @Test
    public void withoutMapAppsAnErrorDialogShows() throws Exception {
        // This is the only app installed, and it is not expected to count as a map app, so nothing
        // may start.
        install("com.example.notes", "记事本");
        MainActivity main = openMap();

        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aSingleMapAppIsOpenedDirectly() throws Exception {
        install("com.baidu.BaiduMap", "Baidu");
        MainActivity main = openMap();

        // The main looper's clock moves 500 ms on, so anything the app posted with up to that
        // delay has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("com.baidu.BaiduMap", shadowOf(main).getNextStartedActivity().getPackage());
        assertTrue(main.isFinishing());
    }

    @Test
    public void severalMapAppsAreListedAndTheChoiceIsOpened() throws Exception {
        install("com.autonavi.minimap", "Amap");
        install("com.example.drive", "路线导航");
        MainActivity main = openMap();

        MapListDialog dialog = (MapListDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_list);
        assertEquals(2, list.getAdapter().getCount());
        // The test does not fix the row order, so it finds the row by its label: if row 0 holds
        // the second app's label, choice is 0, otherwise it is 1.
        int choice = "路线导航".equals(list.getAdapter().getItem(0)) ? 0 : 1;
        // No row view is passed, so the list's item-click listener gets position and id, both
        // equal to choice.
        list.performItemClick(null, choice, choice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(dialog.isShowing());
        assertEquals("com.example.drive", shadowOf(main).getNextStartedActivity().getPackage());
    }

    /**
     * await, from AppTestBase, re-checks the condition until the button is enabled again, and
     * these tests take that as the end of the lookup.
     */
    private MainActivity openMap() throws Exception {
        final MainActivity main = startApp();
        final Button button = main.findViewById(R.id.open_map);
        button.performClick();
        await(() -> button.isEnabled());
        return main;
    }

    /** An app on the phone, with a launcher activity. */
    private static void install(String packageName, String label) {
        // Installs the package and adds an activity named packageName + ".Main". Because the label
        // is set as nonLocalizedLabel, loading the label needs no resources.
        ShadowPackageManager packages =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        // Only activities with a MAIN and LAUNCHER filter match launcher queries. Without this
        // filter the package would be installed but not found as an app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }
}
