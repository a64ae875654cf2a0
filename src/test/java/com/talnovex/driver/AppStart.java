package com.talnovex.driver;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.driver.module.home.MainActivity;
import com.talnovex.driver.module.home.presenter.RecordPresenter;

import org.junit.Test;

/**
 * The app's start in its host: Robolectric launches MainActivity inside DriverApplication on a
 * phone with a back camera and a 720p camcorder profile, and this prints what the screen shows.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        ImageView record = main.findViewById(R.id.record);
        TextView hint = main.findViewById(R.id.hint);
        TextView empty = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.empty_layout))
                .getChildAt(0);

        System.out.println("App:      " + main.getString(R.string.app_name) + " ("
                + main.getApplication().getClass().getSimpleName() + ")");
        System.out.println("Screen:   " + main.getClass().getSimpleName());
        System.out.println("Camera:   " + (RecordPresenter.getInstance().hasInit() ? "back camera open, "
                + RecordPresenter.getInstance().getProfile().videoFrameWidth + "x"
                + RecordPresenter.getInstance().getProfile().videoFrameHeight : "none"));
        System.out.println("Preview:  " + (shadowOf(camera()).isPreviewing() ? "on record_preview" : "off"));
        System.out.println("Record:   " + main.getResources().getResourceEntryName(
                shadowOf(record.getDrawable()).getCreatedFromResId()) + " button, hint \""
                + hint.getText() + "\"");
        System.out.println("Videos:   " + RecordScreenTest.listed(main) + (main.findViewById(
                R.id.empty_layout).isShown() ? ", empty hint \"" + empty.getText() + "\"" : ""));
        System.out.println("Storage:  " + folder);
    }
}
