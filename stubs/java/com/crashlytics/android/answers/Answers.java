// Stand-in for Crashlytics Answers (not served here; no analytics service in this build): logCustom only logs the event.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", "logCustom " + event);
    }
}
