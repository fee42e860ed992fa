package com.bramelix.bramelix.utils;

import android.content.Context;

/**
 * Network state checks used by the API error handling.
 */
public class ConnectionUtils {

    /**
     * True when a default network exists and is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return Utils.isNetworkAvailable(context);
    }
}
