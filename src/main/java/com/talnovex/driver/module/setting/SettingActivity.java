/*
 * Shows the settings screen: app name and version, the size of recorded videos, and the maximum
 * recording duration stored in shared preferences under RECORD_TIME. The duration is stored as a
 * zero-based choice index, so a stored 0 means one hour and the label shows the index plus one.
 * The dialog opened from the cache row writes the chosen index back and updates the label
 * directly. The video size is re-read in onResume, so it is refreshed whenever the screen returns,
 * for example after videos are deleted in the manager this screen opens. Other rows open a QQ
 * group link and the protocol screen.
 */
package com.talnovex.driver.module.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnovex.driver.R;
import com.talnovex.driver.app.DriverApplication;
import com.talnovex.driver.module.home.presenter.RecordPresenter;
import com.talnovex.driver.module.video.VideoManageActivity;
import com.talnovex.driver.utils.AppUtils;
import com.talnovex.driver.utils.SPUtils;

public class SettingActivity extends AppCompatActivity {

    @BindView(R.id.video_size)
    protected TextView videoSize;
    @BindView(R.id.version_name)
    protected TextView versionName;
    @BindView(R.id.max_record_time)
    protected TextView maxRecordTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding has to follow setContentView so that the annotated views already exist.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("设置");

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        versionName.setText(AppUtils.getAppName(this) + " " + AppUtils.getVersionName(this));
        // SPUtils.get returns an Object that is cast to int, so RECORD_TIME has to be stored as an
        // Integer, as the dialog below does; a stored 2 displays as 3小时.
        int time = (int) SPUtils.get(this, "RECORD_TIME", 0);   //0代表一小时
        String timeText = time + 1 + "小时";   //从0到1为一小时
        maxRecordTime.setText(timeText);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume rather than once in onCreate, so the size stays current after
        // returning from other screens.
        long size = RecordPresenter.getInstance().getVideoSize();
        // formatFileSize turns the byte count into a readable string with a unit, such as
        // megabytes.
        videoSize.setText(Formatter.formatFileSize(this, size));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.feedback)
    public void onClickAddQQ() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + "YOUR_QQ_GROUP_KEY"));
        // startActivity throws when no installed app handles this URI scheme; the exception is
        // caught so the user sees a toast instead of a crash.
        try {
            startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(this, "未安装QQ或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.setting_cache)
    public void onClickSettingCache() {
        AlertDialog.Builder builder;
        // Below KitKat the dialog gets a custom style; newer versions use the default dialog
        // theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(this, R.style.dialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("选择最大录制时长");
        builder.setIcon(R.mipmap.ic_setting);
        String[] items = {"1小时", "2小时", "3小时", "4小时"};
        int time = (int) SPUtils.get(this, "RECORD_TIME", 0);   //0代表一小时
        // The stored index preselects the matching item, so it has to stay within 0 to 3, the
        // positions of the four items.
        builder.setSingleChoiceItems(items, time, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The raw zero-based index is saved before which is incremented, and only the
                // incremented value is used for the label.
                SPUtils.put(DriverApplication.getContext(), "RECORD_TIME", which);
                which++;   //从0到1为一小时
                String timeText = which + "小时";
                maxRecordTime.setText(timeText);
            }
        });
        builder.show();

    }

    @OnClick(R.id.protocol)
    public void onClickProtocol() {
        startActivity(new Intent(this, ProtocolActivity.class));
    }


    @OnClick(R.id.manager_video)
    public void onClickManagerVideo() {
        startActivity(new Intent(this, VideoManageActivity.class));
    }
}
