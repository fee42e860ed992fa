/*
 * Lazily created singleton that stores a code confirmation flag and a confirmed email in the app
 * SharedPreferences obtained from ApplicationState. Writes use apply, so the in-memory value
 * changes at once while the disk write happens later.
 */
package com.bramelix.bramelix.utils.registration;

import com.bramelix.bramelix.ApplicationState;

public class RegistrationPreferencesManager {

    public static final String IS_CODE_CONFIRM = "com.mlsdev.bramelix.is_code_confirm";
    public static final String EMAIL_CONFIRMED = "com.mlsdev.bramelix.email_confirm";

    private static RegistrationPreferencesManager instance;

    private RegistrationPreferencesManager() {
    }

    public static RegistrationPreferencesManager getInstance() {
        // Not synchronized, so the single instance relies on calls from one thread.
        if (instance == null) {
            instance = new RegistrationPreferencesManager();
        }
        return instance;
    }

    public void setConfirmedStatus(boolean isConfirm) {
        ApplicationState.getSharedPreferences().edit().putBoolean(IS_CODE_CONFIRM, isConfirm).apply();
    }

    public boolean isConfirmed() {
        // Returns false when the flag was never stored.
        return ApplicationState.getSharedPreferences().getBoolean(IS_CODE_CONFIRM, false);
    }

    public void setConfirmedEmail(String email) {
        ApplicationState.getSharedPreferences().edit().putString(EMAIL_CONFIRMED, email).apply();
    }

    public String getConfirmedEmail() {
        // Returns an empty string when no email was stored.
        return ApplicationState.getSharedPreferences().getString(EMAIL_CONFIRMED, "");
    }
}
