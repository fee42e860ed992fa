/*
 * Tests of the confirmation screen register an unconfirmed account through the network manager and
 * open the screen with its email and password. They check that resending produces a new code, and
 * that the latest code confirms the account, signs the user in and leads to the main menu. They
 * also check that empty and wrong codes are refused. Codes are read from the test server, which
 * keeps the last one sent to each email.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Intent;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;

import org.junit.Test;

import static com.bramelix.bramelix.ui.activity.LoginActivityTest.*;
import static org.junit.Assert.*;

public class ProfileConfirmationActivityTest extends AppTestBase {

    /** Registers an account that is not confirmed yet and opens the confirmation screen for it. */
    static ProfileConfirmationActivity confirmationFor(String email) throws Throwable {
        // Registration leaves the account unconfirmed and makes the server issue a code for it.
        new ProfileNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()))
                .registerNewProfile(email, "password1", "password1", "1990-01-01", "female", null);
        // The screen gets the email and password as extras; confirming with the right code ends in
        // an authorized session.
        Intent intent = new Intent(ApplicationState.getContext(), ProfileConfirmationActivity.class)
                .putExtra(ProfileConfirmationActivity.EMAIL_KEY, email)
                .putExtra(ProfileConfirmationActivity.PASSWORD_KEY, "password1");
        return open(ProfileConfirmationActivity.class, intent);
    }

    private static void sendCode(ProfileConfirmationActivity activity, String code) {
        type(activity, R.id.et_code, code);
        activity.findViewById(R.id.bt_ok).performClick();
    }

    @Test
    public void resentCodeConfirmsSignsInAndOpensMainMenu() throws Throwable {
        ProfileConfirmationActivity activity = confirmationFor("confirm@mail.example");
        // The first code is remembered so the test can check that resending replaces it.
        String firstCode = sServer.getLastCode("confirm@mail.example");
        activity.findViewById(R.id.bt_resend).performClick();
        waitUntil(() -> activity.getString(R.string.code_sent_message).equals(dialogText(activity)));
        clickDialog(activity, R.id.btn_ok);
        assertNotEquals(firstCode, sServer.getLastCode("confirm@mail.example"));

        sendCode(activity, sServer.getLastCode("confirm@mail.example"));
        waitUntil(() -> activity.getString(R.string.success).equals(dialogText(activity)));
        // The session is already authorized when the success dialog shows, before OK is tapped.
        assertTrue(ApplicationState.getCurrentSession().isAuthorized());
        clickDialog(activity, R.id.btn_ok);
        started(activity, MainMenuActivity.class);
    }

    @Test
    public void emptyOrWrongCodeIsRefused() throws Throwable {
        ProfileConfirmationActivity activity = confirmationFor("wrongcode@mail.example");
        // A code of only spaces is refused without a server call, so the banner is read at once.
        sendCode(activity, "  ");
        assertEquals(activity.getString(R.string.enter_confirmation_code_message), banner(activity));
        // "000" goes to the server, which rejects it, so the banner is polled.
        sendCode(activity, "000");
        waitUntil(() -> "Code is invalid".equals(banner(activity)));
    }
}
