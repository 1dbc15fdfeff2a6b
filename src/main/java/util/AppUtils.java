/*
 * Provides two static helpers: one reports whether this app's process is not in the foreground,
 * and the other calls JPushInterface.init with the application context.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

public class AppUtils {
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Any importance other than FOREGROUND, such as VISIBLE or BACKGROUND, gives
                    // true.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // This line is reached when the process list is null or lacks this package, and that
        // unknown state counts as background.
        return true;
    }

    public static void reconnectGetui(Context context) {
        JPushInterface.init(context.getApplicationContext());
    }
}
