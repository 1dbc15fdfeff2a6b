/*
 * Provides three independent static checks of device state: whether GPS hardware exists, whether
 * Wi-Fi is switched on, and whether the GPS location provider is enabled. The two checks that look
 * up a system service return false when that service is null.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

public class NetworkUtils {
    public static boolean hasGps(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    public static boolean isGpsOpen(Context context) {
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return location != null && location.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
