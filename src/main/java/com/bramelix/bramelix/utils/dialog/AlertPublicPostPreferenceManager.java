/*
 * Persists on/off flags for several warning dialogs in the app-wide shared preferences, each under
 * its own fixed key and reading false when never written. The singleton holds no state of its own:
 * every getter reads the current stored value and every setter writes it with apply().
 * Utils.clearAllData wipes these flags along with the rest of the preferences. The two public-post
 * flags can also be reset together, while the two private-comment flags change only one at a time.
 */
package com.bramelix.bramelix.utils.dialog;

import com.bramelix.bramelix.ApplicationState;

public class AlertPublicPostPreferenceManager {
    /**
     * Holds the value passed to setAnonCountPopupNeverShow and returned by isAnonCountPopupShow;
     * both use this same key.
     */
    public static final String IS_ANON_COUNT_POPUP_SHOW = "com.mlsdev.bramelix.is_anon_popup_show";
    public static final String IS_NEVER_SHOW = "com.mlsdev.bramelix.is_never_show";
    public static final String IS_ALERT_FOR_PRIVATE_COMMENTS_AUTHOR_NOT_ANONYMOUS_SHOW = "com.mlsdev.bramelix.is_alert_for_private_comments_author_not_anonymous_show";
    public static final String IS_ALERT_FOR_PRIVATE_COMMENTS_AUTHOR_ANONYMOUS_SHOW = "com.mlsdev.bramelix.is_alert_for_private_comments_author_anonymous_show";
    private static AlertPublicPostPreferenceManager instance;

    private AlertPublicPostPreferenceManager() {}

    /**
     * Created on the first call and reused afterwards.
     */
    public static AlertPublicPostPreferenceManager getInstance() {
        if(instance == null) {
            instance = new AlertPublicPostPreferenceManager();
        }
        return instance;
    }

    public void setNeverShowPopup(boolean isNeverShow) {
        ApplicationState.getSharedPreferences().edit().putBoolean(IS_NEVER_SHOW, isNeverShow).apply();
    }

    public boolean isNeverShow() {
        return ApplicationState.getSharedPreferences().getBoolean(IS_NEVER_SHOW, false);
    }

    public void setAnonCountPopupNeverShow(boolean isNeverShow) {
        ApplicationState.getSharedPreferences().edit().putBoolean(IS_ANON_COUNT_POPUP_SHOW, isNeverShow).apply();
    }

    public boolean isAnonCountPopupShow() {
        return ApplicationState.getSharedPreferences().getBoolean(IS_ANON_COUNT_POPUP_SHOW, false);
    }

    /**
     * Resets only the anonymous-count and never-show flags to false, in a single edit; the two
     * private-comment flags keep their values.
     */
    public void refreshAlerPublicCommentDialogPreferencesCache() {
        ApplicationState.getSharedPreferences().edit().putBoolean(IS_ANON_COUNT_POPUP_SHOW, false)
                .putBoolean(IS_NEVER_SHOW, false).apply();
    }

    public boolean isAlertForPrivateCommentsAuthorNotAnonymousNeverShown() {
        return ApplicationState.getSharedPreferences().getBoolean(IS_ALERT_FOR_PRIVATE_COMMENTS_AUTHOR_NOT_ANONYMOUS_SHOW, false);
    }

    public void setAlertForPrivateCommentsAuthorNotAnonymousNeverShown(boolean isNeverShown) {
        ApplicationState.getSharedPreferences().edit().putBoolean(IS_ALERT_FOR_PRIVATE_COMMENTS_AUTHOR_NOT_ANONYMOUS_SHOW, isNeverShown).apply();
    }

    public boolean isAlertForPrivateCommentsAuthorAnonymousNeverShown() {
        return ApplicationState.getSharedPreferences().getBoolean(IS_ALERT_FOR_PRIVATE_COMMENTS_AUTHOR_ANONYMOUS_SHOW, false);
    }

    public void setAlertForPrivateCommentsAuthorAnonymousNeverShown(boolean isAlertForPrivateCommentsAuthorAnonymousNeverShown) {
        ApplicationState.getSharedPreferences().edit().putBoolean(IS_ALERT_FOR_PRIVATE_COMMENTS_AUTHOR_ANONYMOUS_SHOW, isAlertForPrivateCommentsAuthorAnonymousNeverShown).apply();
    }

}
