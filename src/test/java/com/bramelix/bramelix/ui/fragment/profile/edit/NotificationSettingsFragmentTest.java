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

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotificationSettingsFragmentTest extends ScreenTestBase {

    private static NotificationSettingsManager settings() {
        return new NotificationSettingsManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    private static NotificationSettings server() {
        try {
            return settings().getNotificationSettings();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    /** Toggles the switch as a finger does. */
    private static void toggle(EditProfileActivity edit, int id) {
        CompoundButton button = edit.findViewById(id);
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    @Test
    public void switchesLoadAndSaveWithServerButSoundStaysOnDevice() throws Throwable {
        signIn(createAccount("Notify"));
        NotificationSettings start = server();
        start.setComment(false);
        settings().changeNotificationSettings(start);
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent().putExtra("editProfileKey", 5));
        waitUntil(() -> ((CompoundButton) edit.findViewById(R.id.switch_likes)).isChecked());
        assertFalse(((CompoundButton) edit.findViewById(R.id.switch_comments)).isChecked());

        int[] switches = {R.id.switch_message, R.id.switch_post_mention, R.id.switch_likes, R.id.switch_public_comment_mentions,
                R.id.switch_answers_in_private_comments, R.id.switch_posts_after_long_period};
        List<Predicate<NotificationSettings>> flags = Arrays.<Predicate<NotificationSettings>>asList(NotificationSettings::isPrivateMessage,
                NotificationSettings::isPostMention, NotificationSettings::isLike, NotificationSettings::isPublicCommentMention,
                NotificationSettings::isAnswerInPrivateComment, NotificationSettings::isPostAfterLongPeriod);
        for (int i = 0; i < switches.length; i++) {
            Predicate<NotificationSettings> flag = flags.get(i);
            toggle(edit, switches[i]);
            waitUntil(() -> !flag.test(server()));
        }
        NotificationSettings saved = server();
        assertFalse(saved.isComment());
        assertTrue(saved.isDislike() && saved.isClaim());

        toggle(edit, R.id.switch_notification_sounds);
        assertFalse(SoundNotificationPreferencesManager.getInstance().isSoundEnabled());
    }
}
