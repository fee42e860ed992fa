// Stand-in for the Chartboost ads SDK (not served here; no ad network in this build): every call only logs.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public final class Chartboost {

    private static final String TAG = "Chartboost";

    private Chartboost() {
    }

    /**
     * This method only logs, and the signature is never used. The real Chartboost SDK starts its
     * ad session here.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.d(TAG, "startWithAppId " + appId + " (stand-in, no ads)");
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate " + activity.getClass().getSimpleName());
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop " + activity.getClass().getSimpleName());
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy " + activity.getClass().getSimpleName());
    }
}
