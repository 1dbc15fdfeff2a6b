/*
 * Base activity that the app's screens extend. It tracks each screen in ActivityStack, manages a
 * per-screen SessionManager, and keeps JPush informed of resume and pause. While the screen is
 * visible (onStart to onStop) it listens for permission-protected broadcasts: network loss,
 * connection loss, token expiry, forced offline, work-car changes, location failure and new
 * notices. It reacts with dialogs, toasts, a logout to LoginActivity, or calls into WorkActivity
 * when the current screen is one. Helpers cover the loading dialog, translucent status bar setup
 * and a location-settings check.
 */
package com.taltanix.daijia.driver.cdyingmingsjdaijia.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.taltanix.daijia.driver.app.ActivityStack;
import com.taltanix.daijia.driver.app.AppConfig;
import com.taltanix.daijia.driver.app.DriverApp;
import com.taltanix.daijia.driver.app.R;
import com.taltanix.daijia.driver.cdyingmingsjdaijia.widget.LoadingDialog;

import session.SessionManager;

import util.AppUtils;
import util.NetworkUtils;
import util.StringUtils;
import util.ToastUtils;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Custom broadcast actions that this class listens for; senders must hold BROADCAST_PERMISSION
     * for delivery to reach these receivers.
     */
    public static final String RECONNECTED_GETUI_ACTION = "com.taltanix.daijia.driver.cdyingmingsjdaijia.view.RECONNECTED_GETUI";
    public static final String RECONNECTED_NET_ACTION = "com.taltanix.daijia.driver.cdyingmingsjdaijia.view.RECONNECTED_NET";
    public static final String NEW_NOTICE_ACTION = "com.taltanix.daijia.driver.cdyingmingsjdaijia.view.NEW_NOTICE";
    public static final String FORCE_OFFLINE_ACTION = "com.taltanix.daijia.driver.cdyingmingsjdaijia.view.FORCE_OFFLINE";
    public static final String HAVE_ORDER_PAY_ACTION = "com.taltanix.daijia.driver.cdyingmingsjdaijia.view.HAVE_ORDER_PAY";
    public static final String LOSE_WORKCAR_ACTION = "com.taltanix.daijia.driver.cdyingmingsjdaijia.view.LOSE_WORKCAR";
    public static final String GET_WORKCAR_ACTION = "com.taltanix.daijia.driver.cdyingmingsjdaijia.view.GET_WORKCAR";
    public static final String LOC_FAILED_ACTION = "com.taltanix.daijia.driver.cdyingmingsjdaijia.view.LOC_FAILED";
    /**
     * Passed as broadcastPermission to every registerReceiver call, so broadcasts from senders
     * without this permission are not delivered here.
     */
    private static final String BROADCAST_PERMISSION = "com.taltanix.daijia.driver.app.permission.BROADCAST";

    /**
     * Guards against stacking several "no network" dialogs; it is set when one opens and cleared
     * by its OK button or by cancelling it.
     */
    private boolean netDialogShowing = false;
    /**
     * Receivers are created anew in each onStart and unregistered in onStop, so a broadcast sent
     * while the screen is stopped is not seen by this activity.
     */
    protected ReconnectedGetuiReceiver getuiReceiver;
    protected ReconnectedNetReceiver netReceiver;
    protected TokenOutDateReceiver tokenOutDateReceiver;
    protected NewNoticeReceiver newNoticeReceiver;
    protected ForceOfflineReceiver forceOfflineReceiver;
    protected LoseWorkCarReceiver loseWorkCarReceiver;
    protected GetWorkCarReceiver getWorkCarReceiver;
    protected LocFailedReceiver locFailedReceiver;
    protected LoadingDialog progressDialog;
    protected SessionManager sessionManager;
    /**
     * True from onResume until onStop, so it stays true while the activity is paused but still
     * visible.
     */
    protected boolean resumed = false; //前台标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each activity instance gets its own SessionManager, which onDestroy clears.
        sessionManager = new SessionManager();
        // Registers this screen so ActivityStack can finish it or route work-car events to it
        // later.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getuiReceiver = new ReconnectedGetuiReceiver();
        IntentFilter getuiFilter = new IntentFilter(RECONNECTED_GETUI_ACTION);
        // Each registration here must be matched by an unregisterReceiver in onStop; adding a
        // receiver means adding it in both places.
        registerReceiver(getuiReceiver, getuiFilter, BROADCAST_PERMISSION, null);

        netReceiver = new ReconnectedNetReceiver();
        IntentFilter netFilter = new IntentFilter(RECONNECTED_NET_ACTION);
        registerReceiver(netReceiver, netFilter, BROADCAST_PERMISSION, null);

        tokenOutDateReceiver = new TokenOutDateReceiver();
        // This action lives in a different package namespace from the constants above, so it has
        // no constant of its own.
        IntentFilter tokenFilter = new IntentFilter("com.taltanix.daijia.driver.cdyingmingsjdaijia.location.TOKEN_OUT_DATE"); //token过期
        registerReceiver(tokenOutDateReceiver, tokenFilter, BROADCAST_PERMISSION, null);

        newNoticeReceiver = new NewNoticeReceiver();
        IntentFilter noticeFilter = new IntentFilter(NEW_NOTICE_ACTION);
        registerReceiver(newNoticeReceiver, noticeFilter, BROADCAST_PERMISSION, null);

        forceOfflineReceiver = new ForceOfflineReceiver();
        IntentFilter forceOfflineFilter = new IntentFilter(FORCE_OFFLINE_ACTION);
        registerReceiver(forceOfflineReceiver, forceOfflineFilter, BROADCAST_PERMISSION, null);

        loseWorkCarReceiver = new LoseWorkCarReceiver();
        IntentFilter loseWorkCarFilter = new IntentFilter(LOSE_WORKCAR_ACTION);
        registerReceiver(loseWorkCarReceiver, loseWorkCarFilter, BROADCAST_PERMISSION, null);

        getWorkCarReceiver = new GetWorkCarReceiver();
        IntentFilter getWorkCarFilter = new IntentFilter(GET_WORKCAR_ACTION);
        registerReceiver(getWorkCarReceiver, getWorkCarFilter, BROADCAST_PERMISSION, null);

        locFailedReceiver = new LocFailedReceiver();
        IntentFilter locFailedFilter = new IntentFilter(LOC_FAILED_ACTION);
        registerReceiver(locFailedReceiver, locFailedFilter, BROADCAST_PERMISSION, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // JPush is told about every resume and pause so its foreground state follows this
        // activity.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        // Warns the user only when the whole app has gone to the background, not when switching
        // between its own screens.
        if (AppUtils.isAppInBackground(this)) {
            Toast.makeText(this, String.format(Locale.CHINESE,"已离开%s，注意信息安全", getString(R.string.app_name)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStop() {
        resumed = false;
        // Unregistering here mirrors onStart; an onStop without a prior onStart would fail because
        // the receiver fields would still be null.
        unregisterReceiver(getuiReceiver);
        unregisterReceiver(netReceiver);
        unregisterReceiver(tokenOutDateReceiver);
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(forceOfflineReceiver);
        unregisterReceiver(loseWorkCarReceiver);
        unregisterReceiver(getWorkCarReceiver);
        unregisterReceiver(locFailedReceiver);

        super.onStop();
        // A loading dialog left open is closed once the screen is no longer visible.
        dismissProgress();
    }

    public void showProgress(boolean cancelable) {
        // Each call replaces progressDialog, so dismissProgress can only close the most recently
        // shown dialog.
        progressDialog = LoadingDialog.showDialog(this, StringUtils.getString(this, R.string.wait),
                false, cancelable, null);
    }

    public void dismissProgress() {
        // Safe to call when no dialog was ever shown or it is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Must run after setContentView, since it reads the first child of the content frame; with no
     * child only the translucent flag is applied.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void fitSystemWindows() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = findViewById(Window.ID_ANDROID_CONTENT);
            View childView = contentView.getChildAt(0);
            if (childView != null) {
                ViewCompat.setFitsSystemWindows(childView, true);
            }
        }
    }

    /**
     * Returns false only when GPS is switched off, and then shows a dialog. A missing GPS receiver
     * or disabled Wi-Fi only produces a long toast and still returns true.
     */
    protected boolean checkLocationSettings() {
        boolean ok = true;
        if (!NetworkUtils.hasGps(this)) {
            ToastUtils.showForDuration(this, getResources().getString(R.string.no_gps), Toast.LENGTH_LONG);
        }
        if (!NetworkUtils.isWifiEnabled(this)) {
            ToastUtils.showForDuration(this, getResources().getString(R.string.closed_wifi), Toast.LENGTH_LONG);
        }
        if (!NetworkUtils.isGpsOpen(this)) {
            AlertDialog.Builder mainBuilder = new AlertDialog.Builder(this);
            mainBuilder.setTitle(getResources().getString(R.string.hint));
            mainBuilder.setMessage(getResources().getString(R.string.please_open_gps));
            mainBuilder.setNegativeButton(getResources()
                            .getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-checks on click: if the user enabled GPS meanwhile, the dialog is
                            // just dismissed. Otherwise the user is sent to the location settings
                            // screen.
                            if (!NetworkUtils.isGpsOpen(BaseActivity.this)) {
                                try {
                                    // On devices whose manufacturer reports "ZTE", a toast is
                                    // shown instead of opening the settings screen.
                                    if ("ZTE".equalsIgnoreCase(Build.MANUFACTURER)) {
                                        ToastUtils.show(
                                                BaseActivity.this,
                                                getResources().getString(
                                                        R.string.please_open_gps));
                                    } else {
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    ToastUtils.show(
                                            BaseActivity.this,
                                            getResources().getString(
                                                    R.string.please_open_gps));
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
            mainBuilder.show();
            ok = false;
        }
        return ok;
    }

    /**
     * 关闭本activity
     *
     * @param view
     */
    public void backAction(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases this screen's session state; ActivityStack membership is not touched here.
        sessionManager.clear();
    }

    /**
     * Asks the user to confirm before AppUtils.reconnectGetui runs; Cancel simply closes the
     * dialog.
     */
    class ReconnectedGetuiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StringUtils.getString(BaseActivity.this, R.string.hint));
            builder.setMessage(StringUtils.getString(BaseActivity.this, R.string.yi_chang));
            builder.setPositiveButton(StringUtils.getString(BaseActivity.this, R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.reconnectGetui(BaseActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(StringUtils.getString(BaseActivity.this, R.string.cancel), null);
            builder.show();
        }
    }

    class ReconnectedNetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "flag" extra defaults to 0, so such a broadcast is treated as a
            // disconnect.
            int netFlag = intent.getIntExtra("flag", 0);
            // Only a disconnect (flag 0) opens a dialog, and only when none is already showing.
            // Any other flag value opens nothing.
            if (!netDialogShowing) {
                if (netFlag == 0) {
                    netDialogShowing = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                    builder.setTitle(StringUtils.getString(BaseActivity.this, R.string.hint));
                    builder.setMessage(StringUtils.getString(BaseActivity.this, R.string.no_net));
                    builder.setPositiveButton(StringUtils.getString(BaseActivity.this, R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            netDialogShowing = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            netDialogShowing = false;
                        }
                    }).show();
                }
            }
            // WorkActivity is notified on every broadcast, whether or not a dialog was shown. For
            // example, flag 0 calls onNetDisconnected and flag 1 calls onNetConnected.
            if (BaseActivity.this instanceof WorkActivity) {
                WorkActivity ac = (WorkActivity) BaseActivity.this;
                if (netFlag == 0) {
                    ac.onNetDisconnected();
                } else {
                    ac.onNetConnected();
                }
            }
        }
    }

    class TokenOutDateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logout sequence: toast, persist isLogin=false, finish every tracked activity, then
            // open LoginActivity.
            ToastUtils.show(context, getResources().getString(R.string.login_out_date));
            SharedPreferences.Editor editor = AppConfig.getInstance().getPrefs().edit();
            editor.putBoolean("isLogin", false);
            // apply writes the flag asynchronously, so the in-memory preference is already false
            // when LoginActivity starts.
            editor.apply();
            ActivityStack.getInstance().finishAll();
            Intent i = new Intent();
            i.setClass(BaseActivity.this, LoginActivity.class);
            startActivity(i);
        }
    }

    class NewNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only WorkActivity reacts to new notices; other screens ignore this broadcast.
            if(BaseActivity.this instanceof  WorkActivity){
                ((WorkActivity)BaseActivity.this).onNewNotice();
            }
        }
    }

    class ForceOfflineReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes offline first, then returns to the home screen.
            DriverApp.getInstance().goOffline();
            DriverApp.getInstance().backToHome();
        }
    }

    class LoseWorkCarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Work-car loss and gain are both handed to ActivityStack, which deals with them
            // across the tracked screens rather than in this one activity.
            ActivityStack.getInstance().handleLoseWorkCar();
        }
    }

    class GetWorkCarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityStack.getInstance().handleGetWorkCar();
        }
    }

    class LocFailedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Shows a short notice only; no retry or state change happens here.
            ToastUtils.show(context, context.getString(R.string.lc_failed));
        }
    }
}
