/*
 * Finds installed map or navigation apps and shows their labels in a list. A tap sends that app's
 * package and label through EventBus for a subscriber to act on.
 */
package com.talnovex.driver.widget.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talnovex.driver.R;
import com.talnovex.driver.module.home.event.OpenMapEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists the installed map apps; choosing one posts an OpenMapEvent.
 */
public class MapListDialog extends CustomDialog {

    public MapListDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Overridden only to narrow the return type, so a chained setTitle(...).create() yields a
         * MapListDialog.
         */
        @Override
        public Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public MapListDialog create() {
            MapListDialog dialog = new MapListDialog(context);
            bind(dialog, R.layout.dialog_map_list);
            // The same rule as MainActivity.onOpenMap: one of three known packages, or a label
            // with "地图" (map) or "导航" (navigation).
            PackageManager pm = context.getPackageManager();
            // The two lists are filled in step, so a position in appNames is also the position of
            // that app's package name.
            final List<String> packageNames = new ArrayList<>();
            final List<String> appNames = new ArrayList<>();
            // Every installed package is checked with flags 0. The three fixed package names match
            // whatever their label says; all other packages can match only by label text.
            for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
                String appName = String.valueOf(pm.getApplicationLabel(packageInfo.applicationInfo));
                if ("com.autonavi.minimap".equals(packageInfo.packageName)
                        || "com.baidu.BaiduMap".equals(packageInfo.packageName)
                        || "com.tencent.map".equals(packageInfo.packageName)
                        || appName.contains("地图") || appName.contains("导航")) {
                    packageNames.add(packageInfo.packageName);
                    appNames.add(appName);
                }
            }
            ListView listView = dialog.findViewById(R.id.dialog_list);
            // When nothing matches, the list is shown empty.
            listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, appNames));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap only posts the event on the default EventBus and does not dismiss the
                    // dialog.
                    EventBus.getDefault().post(new OpenMapEvent(packageNames.get(position),
                            appNames.get(position)));
                }
            });
            return dialog;
        }
    }
}
