/*
 * Static helpers used across the app: Android version checks, package version lookups, device
 * state queries (location, network, permission, screen size), small formatting routines, a
 * drawable with a colored dot, and a wipe of stored user data. The methods share no state of their
 * own. clearAllData acts on the application-wide database, cache, shared preferences, session and
 * push token, all reached through ApplicationState.
 */
package com.bramelix.bramelix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.database.manager.DBManager;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.iid.InstanceID;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Common class for helpful methods.
 */
public class Utils {

    /**
     * True when the device runs API level 14 or newer; the has* methods below follow the same
     * pattern for their named API levels.
     */
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns the integer versionCode of this app's own package. A lookup failure is rethrown as
     * an unchecked exception rather than returned, unlike getVersion, which falls back to an empty
     * string.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not getProfile package name: " + e);
        }
    }

    public static String getVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays an empty string when the package lookup fails.
        return versionName;
    }

    /**
     * Method to check is Geolocation enabled on the device :
     * - if android version >= 4.4 then checking location_mode settings (to receive locations
     * from GPS and network)
     * - if android version < 4.4 then checking whether any location provider is allowed
     */
    public static boolean isLocationEnabled(Context context) {
        if (Utils.hasKitkat()) { //if API version >= 4.4
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                Log.d("Geolocation", "locationMode: " + locationMode);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // If the LOCATION_MODE setting is missing, locationMode keeps 0, which is
            // LOCATION_MODE_OFF, so the method reports location as disabled.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {//if API version < 4.4
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before KitKat the setting lists the allowed providers; null or empty means none are
            // allowed.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Check if permission is granted on the device
     *
     * @param permission to check if is granted on not
     */
    public static boolean isPermissionGranted(BaseActivity activity, String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Return rounded double value with assigned accuracy
     */
    public static double roundDouble(double value, int precise) {
        // Multiplies by 10^precise, rounds to the nearest whole number and divides back. For
        // example, roundDouble(3.14159, 2) scales to 314.159, rounds to 314, then gives 3.14.
        int scale = (int) Math.pow(10, precise);
        return (double) (int) Math.round(value * scale) / scale;
    }

    public static String getScreenshotFilename() {
        // The file name is fixed, so every call returns the same path under the external storage
        // root.
        String path = Environment.getExternalStorageDirectory() + File.separator + "bramelix_screenshot.jpg";
        return path;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each step runs even if an earlier one fails. An SQL error while clearing tables is only
     * logged. After that, the cache, all shared preferences (including the flags kept by
     * AlertPublicPostPreferenceManager), the stored session and the Facebook login are cleared.
     */
    public static void clearAllData() {
        DBManager dbManager = new DBManager(ApplicationState.getContext());
        try {
            dbManager.clearTables();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ApplicationState.getCache().clear();
        ApplicationState.getSharedPreferences().edit().clear().apply();
        ApplicationState.getCurrentSession().removeSession();
        LoginManager.getInstance().logOut();

        try {
            // Deletes the GCM token for the app's sender id first and then the instance ID itself;
            // an IOException from either call is only logged.
            InstanceID instanceID = InstanceID.getInstance(ApplicationState.getContext());
            instanceID.deleteToken(ApplicationState.getContext().getString(R.string.gcm_defaultSenderId),
                    "GCM");
            instanceID.deleteInstanceID();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Pair<Integer, Integer> getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Width and height are the default display's pixel sizes as filled into DisplayMetrics,
        // returned as (width, height).
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Pair<Integer, Integer> size = new Pair<>(width, height);
        return size;
    }

    /**
     * Builds a menu icon with a colored dot at its top-right corner. The canvas is 1.4 times wider
     * and 1.6 times taller than the density-scaled icon, which is centered in it. For example, a
     * 24 px icon at scale 2 gives a 67 by 76 canvas and a dot 16.8 px across.
     */
    public static Drawable getUnreadMenuIcon(Context context) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        Bitmap menuBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_menu)).getBitmap();
        Bitmap mutableBitmap = Bitmap.createBitmap(
                (int) (menuBitmap.getWidth() * 1.4f * scale),
                (int) (menuBitmap.getHeight() * 1.6f * scale),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(mutableBitmap);
        Paint unreadDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((mutableBitmap.getWidth() - menuBitmap.getWidth() * scale) / 2, (mutableBitmap.getHeight() - menuBitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(menuBitmap, matrix, unreadDotPaint);

        float unreadDotDiam = menuBitmap.getWidth() * scale * 0.35f;
        float unreadDotOuterDiam = unreadDotDiam * 1.5f;

        // DST_OUT erases whatever lies under a circle 1.5 times the dot's diameter. This leaves a
        // transparent ring so the dot stands apart from the icon's lines.
        unreadDotPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawCircle(mutableBitmap.getWidth() - unreadDotDiam / 2, unreadDotDiam / 2, unreadDotOuterDiam / 2, unreadDotPaint);

        // Back in normal SRC_OVER drawing, the filled dot is painted in the send-button color. Its
        // center is x = width - d/2, y = d/2 with radius d/2, so it touches the top and right
        // edges.
        unreadDotPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        unreadDotPaint.setColor(ContextCompat.getColor(context, R.color.btnSend));
        canvas.drawCircle(mutableBitmap.getWidth() - unreadDotDiam / 2, unreadDotDiam / 2, unreadDotDiam / 2, unreadDotPaint);

        return new BitmapDrawable(mutableBitmap);
    }

    public static List<Integer> getCorrectStringRange(String text, List<Integer> range) {
        List<Integer> newRange = new ArrayList<>(range);
        try {
            byte[] utf32StringBytes = text.getBytes("UTF-32BE");

            String utf32StringStartToMatchedString =
                    new String(Arrays.copyOfRange(utf32StringBytes, 0, range.get(0) * 4), "UTF-32BE");
            newRange.set(0, utf32StringStartToMatchedString.length());
            newRange.set(1, newRange.get(0) + range.get(1) - range.get(0));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If UTF-32BE is unsupported, this is an unchanged copy of the input range.
        return newRange;
    }

    /**
     * Opens the system app-details settings screen for this package, where the user can change the
     * app's permissions.
     */
    public static void openPermissionSettings(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Converts file size in bytes to human readable file size
     */
    public static String convertFileSize(int filesize) {
        String result;
        // Below 1024 the raw byte count is shown. Otherwise the size is divided by 1024 for KB,
        // and again for MB once it reaches 1024 KB. US locale keeps the decimal separator a dot.
        // For example, 1536 gives "1.50 KB" and 3145728 gives "3.00 MB"; there is no larger unit.
        if (filesize < 1024) {
            result = filesize + " bytes";
        } else {
            float convertSizeInKb = (float) filesize / 1024;
            if (convertSizeInKb < 1024) {
                result = String.format(Locale.US, "%.2f KB", convertSizeInKb);
            } else {
                float convertSizeInMb = (float) convertSizeInKb / 1024;
                result = String.format(Locale.US, "%.2f MB", convertSizeInMb);
            }
        }
        return result;
    }

}
