package com.uq.blelibrary.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

/**
 * Location checks that BLE scanning depends on. Whether location is required and whether the
 * permission was asked for are remembered across runs.
 */
public final class Utils {
    private static final String PREFS = "blelibrary_location";
    private static final String PREFS_LOCATION_REQUIRED = "location_required";
    private static final String PREFS_PERMISSION_REQUESTED = "permission_requested";

    private Utils() {
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLocationPermissionsGranted(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True once the permission has been asked for and the activity may no longer show a
     * rationale. A null activity, when none was recorded, gives false.
     */
    public static boolean isLocationPermissionDeniedForever(Activity activity) {
        if (activity == null) {
            return false;
        }
        return prefs(activity).getBoolean(PREFS_PERMISSION_REQUESTED, false)
                && !isLocationPermissionsGranted(activity)
                && !activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void markLocationPermissionRequested(Context context) {
        prefs(context).edit().putBoolean(PREFS_PERMISSION_REQUESTED, true).apply();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }

    /**
     * Location is required for scanning on Marshmallow and above until a scan has shown
     * otherwise.
     */
    public static boolean isLocationRequired(Context context) {
        return prefs(context).getBoolean(PREFS_LOCATION_REQUIRED, isMarshmallowOrAbove());
    }

    public static void markLocationNotRequired(Context context) {
        prefs(context).edit().putBoolean(PREFS_LOCATION_REQUIRED, false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
