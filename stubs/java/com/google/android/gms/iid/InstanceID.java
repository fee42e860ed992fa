// Stand-in for Google Play services' InstanceID (not served here, and no Google servers to register with): tokens are random per install and kept in the app's preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * One token per (authorizedEntity, scope) pair: getToken makes it on first use and returns the
 * same one until it, or the whole instance ID, is deleted. The IOException of the real API (no
 * network) never happens here.
 */
public class InstanceID {

    private static final String PREFERENCES_NAME = "com.google.android.gms.iid.InstanceID";

    private static InstanceID sInstance;

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = key(authorizedEntity, scope);
        String token = mPreferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPreferences.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        mPreferences.edit().remove(key(authorizedEntity, scope)).commit();
    }

    /**
     * Drops every token of this install.
     */
    public synchronized void deleteInstanceID() throws IOException {
        mPreferences.edit().clear().commit();
    }

    private static String key(String authorizedEntity, String scope) {
        return "token|" + authorizedEntity + "|" + scope;
    }
}
