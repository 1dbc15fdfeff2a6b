/*
 * Robolectric tests that drive a WorkActivity through its lifecycle and broadcasts, checking
 * BaseActivity's behaviour through toasts, dialogs, preferences and started intents. Each test
 * starts from an emptied ActivityStack and a freshly resumed activity. The helpers idle the main
 * looper after sending or clicking, so receivers and click handlers run before the assertions.
 */
package com.taltanix.daijia.driver.cdyingmingsjdaijia.view;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltanix.daijia.driver.app.ActivityStack;
import com.taltanix.daijia.driver.app.AppConfig;
import com.taltanix.daijia.driver.app.DriverApp;
import com.taltanix.daijia.driver.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private ActivityController<WorkActivity> controller;
    private WorkActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // ActivityStack is a static singleton that outlives each test, so clearing it first keeps
        // activities from earlier tests out of the stack.
        ActivityStack.getInstance().finishAll();
        // setup() takes the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(WorkActivity.class).setup();
        activity = controller.get();
        prefs = AppConfig.getInstance().getPrefs();
    }

    private void send(String action, int flag) {
        // Every broadcast carries an int "flag" extra; the network test uses 0 for a lost
        // connection and 1 for a restored one.
        activity.sendBroadcast(new Intent(action).putExtra("flag", flag));
        // sendBroadcast only queues delivery; idling the looper runs the receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        // Returns the latest dialog Robolectric recorded, cast to the support AlertDialog type the
        // receivers are expected to build.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Dialog dialog) {
        // This works for any dialog whose message view carries android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private Intent nextStarted() {
        // Takes the next intent recorded as started by the application, or null when none is left.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startsAsLauncherInTheStack() {
        assertSame(DriverApp.getInstance(), activity.getApplication());
        // The test expects creating the activity to push it onto ActivityStack, so finishAll
        // finishes it.
        ActivityStack.getInstance().finishAll();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopUnregistersReceiversAndDismissesProgress() {
        activity.showProgress(false);
        assertEquals(activity.getString(R.string.wait), text(activity.progressDialog));
        // After stop, a location-failed broadcast must produce no toast, which shows the receivers
        // were unregistered, and the progress dialog must be dismissed.
        controller.pause().stop();
        send(BaseActivity.LOC_FAILED_ACTION, 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void getuiDialogReconnectsOrCancels() {
        send(BaseActivity.RECONNECTED_GETUI_ACTION, 0);
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.yi_chang), text(dialog));
        // The positive button reconnects, so the last JPushInterface log entry must be "init".
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        List<ShadowLog.LogItem> pushLog = ShadowLog.getLogsForTag("JPushInterface");
        assertEquals("init", pushLog.get(pushLog.size() - 1).msg);

        // A second broadcast opens a new dialog, and the negative button only dismisses it.
        send(BaseActivity.RECONNECTED_GETUI_ACTION, 0);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void netLossShowsOneDialogAndTheBar() {
        View bar = activity.findViewById(R.id.no_net_bar);
        // Flag 0 means the connection was lost: a no_net dialog appears and the bar becomes
        // visible.
        send(BaseActivity.RECONNECTED_NET_ACTION, 0);
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.no_net), text(dialog));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A repeat while the dialog is showing must reuse that dialog rather than stack another.
        send(BaseActivity.RECONNECTED_NET_ACTION, 0);
        assertSame(dialog, dialog());
        click(AlertDialog.BUTTON_POSITIVE);
        // Once a button has dismissed the dialog, the next loss creates a fresh one, and the same
        // holds after a back press.
        send(BaseActivity.RECONNECTED_NET_ACTION, 0);
        assertNotSame(dialog, dialog());
        dialog().onBackPressed();
        send(BaseActivity.RECONNECTED_NET_ACTION, 0);
        assertTrue(dialog().isShowing());

        // Flag 1 means the connection is back, and it hides the bar.
        send(BaseActivity.RECONNECTED_NET_ACTION, 1);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void expiredTokenLogsOut() {
        prefs.edit().putBoolean("isLogin", true).apply();
        // Sent by its literal action string. The test expects a toast, isLogin cleared, this
        // activity finished and LoginActivity started.
        send("com.taltanix.daijia.driver.cdyingmingsjdaijia.location.TOKEN_OUT_DATE", 0);
        assertEquals(activity.getString(R.string.login_out_date), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isLogin", true));
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newNoticeShowsTheMark() {
        send(BaseActivity.NEW_NOTICE_ACTION, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_notice_mark).getVisibility());
    }

    @Test
    public void forceOfflineGoesOfflineAndHome() {
        prefs.edit().putBoolean("isOnline", true).apply();
        // The expected result matches what DriverApp.goOffline and backToHome produce: isOnline
        // false and WorkActivity started with CLEAR_TOP.
        send(BaseActivity.FORCE_OFFLINE_ACTION, 0);
        assertFalse(prefs.getBoolean("isOnline", true));
        Intent home = nextStarted();
        assertEquals(WorkActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // With the package's requested permissions nulled, the same broadcast is expected to start
        // no activity.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = null;
        send(BaseActivity.FORCE_OFFLINE_ACTION, 0);
        assertNull(nextStarted());
    }

    @Test
    public void workCarAndLocationBroadcastsToast() {
        send(BaseActivity.LOSE_WORKCAR_ACTION, 0);
        assertEquals(activity.getString(R.string.lose_work_car), ShadowToast.getTextOfLatestToast());
        send(BaseActivity.GET_WORKCAR_ACTION, 0);
        assertEquals(activity.getString(R.string.get_work_car), ShadowToast.getTextOfLatestToast());
        // After backAction, the only stacked activity is finishing, so toastOnTop finds no live
        // one and the toast count stays at 2.
        activity.backAction(null);
        send(BaseActivity.GET_WORKCAR_ACTION, 0);
        assertEquals(2, ShadowToast.shownToastCount());
        send(BaseActivity.LOC_FAILED_ACTION, 0);
        assertEquals(activity.getString(R.string.lc_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseWarnsOnlyInBackground() {
        controller.pause();
        assertNull(ShadowToast.getTextOfLatestToast());
        controller.resume();
        // The first pause must not warn. Reporting this package's process as BACKGROUND makes the
        // second pause show the fixed warning text.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        controller.pause();
        assertEquals("已离开代驾司机，注意信息安全", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationSettingsChecks() {
        assertTrue(activity.checkLocationSettings());
        // Turning off GPS hardware, Wi-Fi and the GPS provider flips each NetworkUtils check. The
        // test then expects two toasts and a please_open_gps dialog whose negative button opens
        // the location source settings.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
        ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(activity.checkLocationSettings());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.no_gps)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.closed_wifi)));
        assertEquals(activity.getString(R.string.please_open_gps), text(dialog()));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void windowBackAndDestroy() {
        // This is expected to set a translucent status bar and make the content root fit system
        // windows.
        activity.fitSystemWindows();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getFitsSystemWindows());
        final boolean[] closed = {false};
        // The lambda records its own close, so destroy must close the entries in sessionManager.
        activity.sessionManager.add(() -> closed[0] = true);
        activity.backAction(null);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(closed[0]);
    }
}
