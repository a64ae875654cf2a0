package com.talnovex.driver.module.home.event;

/**
 * Posted on EventBus when a map app is chosen; MainActivity opens it.
 */
public class OpenMapEvent {

    private String packageName;
    private String appName;

    public OpenMapEvent(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
