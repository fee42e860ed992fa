/*
 * Stores and reads one on/off flag for notification sound in the app's shared preferences, through
 * a single lazily created instance that keeps no state of its own.
 */
package com.bramelix.bramelix.utils;

import com.bramelix.bramelix.ApplicationState;

public class SoundNotificationPreferencesManager {

    public static final String IS_SOUND_ON ="com.mlsdev.bramelix.is_notification_sound_on";

    private static SoundNotificationPreferencesManager instance;

    private SoundNotificationPreferencesManager() {
    }

    public static SoundNotificationPreferencesManager getInstance() {
        if (instance == null) {
            instance = new SoundNotificationPreferencesManager();
        }

        return instance;
    }

    public void setSoundEnabled(boolean isEnabled) {
        // commit writes synchronously, and its boolean result is discarded.
        ApplicationState.getSharedPreferences().edit().putBoolean(IS_SOUND_ON, isEnabled).commit();
    }

    public boolean isSoundEnabled() {
        // Defaults to true, so sound counts as on until false has been stored.
        return ApplicationState.getSharedPreferences().getBoolean(IS_SOUND_ON, true);
    }


}
