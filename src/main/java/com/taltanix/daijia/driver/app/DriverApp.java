/*
 * The application object stores itself in a static field when created, so code can reach a context
 * without being passed one. It clears the "isOnline" preference flag and returns the user to
 * WorkActivity.
 */
package com.taltanix.daijia.driver.app;

import android.app.Application;
import android.content.Intent;

import com.taltanix.daijia.driver.cdyingmingsjdaijia.view.WorkActivity;

public class DriverApp extends Application {
    private static DriverApp instance;

    public static DriverApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        setTheme(R.style.AppTheme); // receivers' AlertDialogs need an AppCompat theme
    }

    public void goOffline() {
        AppConfig.getInstance().getPrefs().edit().putBoolean("isOnline", false).apply();
    }

    public void backToHome() {
        Intent intent = new Intent(this, WorkActivity.class);
        // NEW_TASK is needed to start an activity from an application context, and CLEAR_TOP
        // finishes whatever sits above an existing WorkActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
