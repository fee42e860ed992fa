/*
 * Sends app events to Flurry, Google Analytics and Crashlytics Answers. postEvent reports one
 * event to both Flurry and Google Analytics and tags the Google tracker with the current session's
 * user id. The postToCrashlytics overloads send a custom event with zero, one or two attributes,
 * and screenCheck records a screen view. The tracker is fetched from the application instance on
 * each call, and any method that reads the session's user id needs a current session.
 */
package com.bramelix.bramelix.utils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.BramelixApplication;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtils {

    public static void postEvent(String event, String screen, String action, int value) {
        // Flurry receives the value as a string, so 3 becomes "3". Google Analytics receives it
        // below as a number.
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("Screen", screen);
        articleParams.put("Action", action);
        articleParams.put("Value", String.valueOf(value));
        FlurryAgent.logEvent(event, articleParams);

        // Google Analytics
        Tracker tracker = BramelixApplication.getInstance().getDefaultTracker();
        // A field set on the tracker applies to every later hit from that tracker, not only this
        // event.
        tracker.set("&uid", String.valueOf(ApplicationState.getCurrentSession().getUserId()));
        // The event name becomes the Google Analytics category. The screen is sent to Flurry only.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(event)
                .setAction(action)
                .setValue(value)
                .build());
    }

    /**
     * Performs the same user id tagging as postEvent without sending any hit.
     */
    public static void setUserId() {
        Tracker tracker = BramelixApplication.getInstance().getDefaultTracker();
        tracker.set("&uid", String.valueOf(ApplicationState.getCurrentSession().getUserId()));
    }

    public static void postToCrashlytics(String event, String screen, String action) {
        Answers.getInstance().logCustom(new CustomEvent(event)
                .putCustomAttribute("Screen", screen)
                .putCustomAttribute("Action", action));
    }

    public static void postToCrashlytics(String event, String screen) {
        Answers.getInstance().logCustom(new CustomEvent(event)
                .putCustomAttribute("Screen", screen));
    }

    public static void postToCrashlytics(String event) {
        Answers.getInstance().logCustom(new CustomEvent(event));
    }

    /**
     * setScreenName stays on the tracker, so later event hits also carry this screen name.
     */
    public static void screenCheck(String screen) {
        Tracker tracker = BramelixApplication.getInstance().getDefaultTracker();
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
