/*
 * Tests notification switches on the screen opened with editProfileKey 5. The switches load from
 * the server and save back to it, except the sound switch, which only changes a device preference.
 * The server helper turns the server's current settings into JSON with Gson, so each step can be
 * checked by text. Comment is set to false on the server first, so the loaded switches show a mix
 * of states. The test then presses each switch and waits for its flag to turn false on the server.
 * At the end the whole server JSON and the sound preference are checked.
 */
package com.bramelix.bramelix.ui.fragment.profile.edit;

import android.content.Intent;
import android.widget.CompoundButton;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.NotificationSettingsManager;
import com.bramelix.bramelix.api.model.NotificationSettings;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.EditProfileActivity;
import com.bramelix.bramelix.utils.SoundNotificationPreferencesManager;
import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NotificationSettingsFragmentTest extends ScreenTestBase {

    private static NotificationSettingsManager settings() {
        // A new manager is built on every call, using the app context for its ErrorHandler.
        return new NotificationSettingsManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    /**
     * Any failure is wrapped in AssertionError, so callers such as the wait conditions below need
     * not handle Throwable.
     */
    private static String server() {
        try {
            return new Gson().toJson(settings().getNotificationSettings());
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    private static CompoundButton button(EditProfileActivity edit, int id) {
        return edit.findViewById(id);
    }

    @Test
    public void switchesLoadAndSaveWithServerButSoundStaysOnDevice() throws Throwable {
        signIn(createAccount("Notify"));
        NotificationSettings start = settings().getNotificationSettings();
        start.setComment(false);
        // Comment is turned off on the server before the screen opens, so the load has one
        // unchecked switch to show.
        settings().changeNotificationSettings(start);
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent().putExtra("editProfileKey", 5));
        // Likes comes back checked once the settings have loaded. After that, comments must be
        // unchecked, as set above.
        waitUntil(() -> button(edit, R.id.switch_likes).isChecked());
        assertFalse(button(edit, R.id.switch_comments).isChecked());

        int[] switches = {R.id.switch_message, R.id.switch_post_mention, R.id.switch_likes, R.id.switch_public_comment_mentions,
                R.id.switch_answers_in_private_comments, R.id.switch_posts_after_long_period, R.id.switch_notification_sounds};
        // There are six flags for seven switches, in the same order. The last switch, for sound,
        // has no server flag.
        String[] flags = {"private_message", "post_mention", "like", "public_comment_mention", "answer_in_private_comment", "post_after_long_period"};
        for (int i = 0; i < switches.length; i++) {
            // As a finger does: the screen saves only pressed switches.
            button(edit, switches[i]).setPressed(true);
            button(edit, switches[i]).performClick();
            button(edit, switches[i]).setPressed(false);
            // Worked case: when i is 6, for sound, flag is "". Every string contains "", so that
            // wait passes at once and the server is not checked for sound.
            String flag = i < flags.length ? "\"" + flags[i] + "\":false" : "";
            waitUntil(() -> server().contains(flag));
        }
        // Every pressed flag is false and comment is still false. Claim and dislike have no switch
        // here and must still be true.
        assertEquals("{\"answer_in_private_comment\":false,\"claim\":true,\"comment\":false,\"dislike\":true,\"like\":false,"
                + "\"post_after_long_period\":false,\"post_mention\":false,\"private_message\":false,\"public_comment_mention\":false}", server());
        assertFalse(SoundNotificationPreferencesManager.getInstance().isSoundEnabled());
    }
}
