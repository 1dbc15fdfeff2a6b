/*
 * Hands out the private "app_config" preferences, looked up through DriverApp's static instance on
 * each call, so DriverApp.onCreate must have run first.
 */
package com.taltanix.daijia.driver.app;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public SharedPreferences getPrefs() {
        return DriverApp.getInstance().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }
}
