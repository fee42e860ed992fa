package com.bramelix.bramelix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * App-wide state reached through static calls: the application context, the API client, the
 * current session, the navigator, the cache and the shared preferences. BramelixApplication calls
 * init once per application instance, before anything else uses this class.
 */
public class ApplicationState {

    /**
     * Written by FacebookLoginTask after a Facebook login.
     */
    private static final String IS_FROM_FB = "com.mlsdev.bramelix.is_from_fb";
    private static final String LAST_START_TIME = "last_start_time";

    private static Context sContext;
    private static ApiManager sApiManager;
    private static Session sSession;
    private static Navigator sNavigator;
    private static Cache sCache;
    private static boolean sChatOpen;

    private ApplicationState() {
    }

    /**
     * Drops the ApiManager of an earlier application instance, so the next getApiManager reads the
     * endpoint setting again.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sApiManager = null;
        sSession = new Session();
        sNavigator = new Navigator();
        sCache = new Cache(sContext);
        sChatOpen = false;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Built on first use; tasks call this from background threads.
     */
    public static synchronized ApiManager getApiManager() {
        if (sApiManager == null) {
            sApiManager = new ApiManager(sContext);
        }
        return sApiManager;
    }

    public static Session getCurrentSession() {
        return sSession;
    }

    public static Navigator getNavigator() {
        return sNavigator;
    }

    public static Cache getCache() {
        return sCache;
    }

    /**
     * The single preferences file of the app. Utils.clearAllData wipes every key in it.
     */
    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sContext);
    }

    public static boolean isFromFb() {
        return getSharedPreferences().getBoolean(IS_FROM_FB, false);
    }

    public static void saveStartTime(long millis) {
        getSharedPreferences().edit().putLong(LAST_START_TIME, millis).apply();
    }

    /**
     * Milliseconds of the last saved start, or 0 if none was saved.
     */
    public static long getLastStartTime() {
        return getSharedPreferences().getLong(LAST_START_TIME, 0);
    }

    public static void setChatOpenState(boolean isOpen) {
        sChatOpen = isOpen;
    }

    public static boolean isAChatOpen() {
        return sChatOpen;
    }

    /**
     * The logged-in user's token and id, kept in the shared preferences so they survive restarts.
     * A guest has no token and user id 0.
     */
    public static class Session {

        private static final String SESSION_TOKEN = "session_token";
        private static final String USER_ID = "session_user_id";

        public boolean isAuthorized() {
            return getSharedPreferences().contains(SESSION_TOKEN);
        }

        /**
         * Null when there is no session.
         */
        public SessionToken getSessionToken() {
            String json = getSharedPreferences().getString(SESSION_TOKEN, null);
            return json == null ? null : new Gson().fromJson(json, SessionToken.class);
        }

        public void setSessionToken(SessionToken sessionToken) {
            getSharedPreferences().edit().putString(SESSION_TOKEN, new Gson().toJson(sessionToken)).apply();
        }

        public int getUserId() {
            return getSharedPreferences().getInt(USER_ID, 0);
        }

        public void setUserId(int userId) {
            getSharedPreferences().edit().putInt(USER_ID, userId).apply();
        }

        public void removeSession() {
            getSharedPreferences().edit().remove(SESSION_TOKEN).remove(USER_ID).apply();
        }
    }

    /**
     * Every screen registers here on creation, and every screen start goes through startActivity.
     */
    public static class Navigator {

        private final List<WeakReference<BaseActivity>> mActivities = new ArrayList<>();

        public void addActivity(BaseActivity activity) {
            // Destroyed activities that were collected are dropped on the way.
            Iterator<WeakReference<BaseActivity>> iterator = mActivities.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == null) {
                    iterator.remove();
                }
            }
            mActivities.add(new WeakReference<>(activity));
        }

        /**
         * BaseActivity.startActivity hands every start here, so this must not call it again.
         */
        public void startActivity(BaseActivity activity, Intent intent) {
            activity.startNewActivity(intent);
        }
    }

    /**
     * Long values by key, kept in their own preferences file so they stay with the local database
     * across restarts. A missing key reads as 0.
     */
    public static class Cache {

        private static final String CACHE_FILE = "cache";

        private final SharedPreferences mPreferences;

        Cache(Context context) {
            mPreferences = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        }

        public long get(String key) {
            return mPreferences.getLong(key, 0);
        }

        public void put(String key, long value) {
            mPreferences.edit().putLong(key, value).apply();
        }

        public void clear() {
            mPreferences.edit().clear().apply();
        }
    }
}
