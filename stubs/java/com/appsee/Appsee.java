// Stand-in for the Appsee session-recording SDK (not served here; no analytics service in this build): start only logs.
package com.appsee;

import android.util.Log;

public final class Appsee {

    private Appsee() {
    }

    public static void start(String apiKey) {
        Log.d("Appsee", "start (stand-in, nothing recorded)");
    }
}
