/*
 * Tests of registration check the local validation of email and password. They also check that a
 * password ending in a space is accepted, registered and confirmed with the code sent to the
 * email. Each attempt fills the email, password and confirmation fields, taps next and reads the
 * banner. After a successful submission, the confirmation screen is opened from the intent that
 * registration started.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Intent;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;

import org.junit.Test;

import static com.bramelix.bramelix.ui.activity.LoginActivityTest.*;
import static org.junit.Assert.*;

public class RegistrationActivityTest extends AppTestBase {

    /**
     * Returns the banner right after the tap, so only checks made before the server call are seen.
     */
    private static String register(RegistrationActivity activity, String email, String password, String confirmation) {
        type(activity, R.id.et_email, email);
        type(activity, R.id.et_password, password);
        type(activity, R.id.et_confirm_password, confirmation);
        activity.findViewById(R.id.bt_next_step).performClick();
        return banner(activity);
    }

    @Test
    public void emailAndPasswordAreChecked() {
        RegistrationActivity activity = open(RegistrationActivity.class);
        assertEquals(activity.getString(R.string.email_cannot_be_empty), register(activity, "", "password1", "password1"));
        assertEquals(activity.getString(R.string.invalid_email_address), register(activity, "not-an-email", "password1", "password1"));
        // " pass123 " is 9 characters but 7 without the spaces, and it is refused, so the minimum
        // of 8 is checked after trimming.
        assertEquals(activity.getString(R.string.password_must_be_at_least_8_characters), register(activity, "a@mail.example", " pass123 ", " pass123 "));
        assertEquals(activity.getString(R.string.password_doesnt_match_confirm_password), register(activity, "a@mail.example", "password1", "password2"));
    }

    @Test
    public void passwordWithTrailingSpaceRegistersAndConfirms() {
        // Gender and birth date arrive as extras, because the registration request needs them
        // along with the email and password.
        RegistrationActivity activity = open(RegistrationActivity.class, new Intent()
                .putExtra(RegistrationActivity.GENDER_KEY, "female").putExtra(RegistrationActivity.BIRTH_DATE_KEY, "1990-01-01"));
        // "password1 " keeps its trailing space. It is 9 characters even when trimmed, so it
        // passes, and the account then registers and confirms with it.
        register(activity, "spaced@mail.example", "password1 ", "password1 ");
        waitUntil(() -> activity.getString(R.string.code_sent_message).equals(dialogText(activity)));
        clickDialog(activity, R.id.btn_ok);
        ProfileConfirmationActivity confirm = open(ProfileConfirmationActivity.class, started(activity, ProfileConfirmationActivity.class));
        // The code is the last one the server sent to this email.
        type(confirm, R.id.et_code, sServer.getLastCode("spaced@mail.example"));
        confirm.findViewById(R.id.bt_ok).performClick();
        waitUntil(() -> confirm.getString(R.string.success).equals(dialogText(confirm)));
        assertTrue(ApplicationState.getCurrentSession().isAuthorized());
    }
}
