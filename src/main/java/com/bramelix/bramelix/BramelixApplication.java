package com.bramelix.bramelix;

import android.app.Application;
import android.util.Log;

import com.bramelix.bramelix.utils.AppLifecycleHandler;
import com.example.myapp.MyEventBusIndex;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import io.branch.referral.Branch;

/**
 * Sets the app going: the application state, the default event bus with the generated subscriber
 * index, the activity lifecycle handler and the analytics and social SDKs. A failing SDK is only
 * logged, so the app starts without it.
 */
public class BramelixApplication extends Application {

    private static final String TAG = BramelixApplication.class.getSimpleName();

    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private static BramelixApplication instance;

    private Tracker mTracker;

    public static BramelixApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApplicationState.init(this);
        installEventBus();
        registerActivityLifecycleCallbacks(new AppLifecycleHandler());

        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "Facebook SDK not started", e);
        }
        try {
            Branch.getAutoInstance(this);
        } catch (Exception e) {
            Log.e(TAG, "Branch not started", e);
        }
        try {
            new FlurryAgent.Builder().build(this, FLURRY_API_KEY);
        } catch (Exception e) {
            Log.e(TAG, "Flurry not started", e);
        }
    }

    /**
     * The Google Analytics tracker of the app, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return mTracker;
    }

    /**
     * The default bus is static and can be installed only once per process. When the application
     * is created again in the same process (as in tests), the bus installed first stays in place.
     */
    private void installEventBus() {
        try {
            EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            Log.w(TAG, "Default event bus already installed", e);
        }
    }
}
