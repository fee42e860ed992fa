/*
 * Checks the sign-up path that starts with a nickname and birthdate, using the shared AppTestBase
 * helpers (open, type, started, dialogText, banner, waitUntil) and LoginActivityTest's statics.
 * The first test follows the data from AddNicknameActivity into RegistrationActivity and on to
 * ProfileConfirmationActivity, with the birthdate carried as an intent extra. The second test
 * walks the form's checks in order: empty nickname, under-18 birthdate, then a nickname the server
 * already holds.
 */
package com.bramelix.bramelix.ui.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.bramelix.bramelix.ui.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AddNicknameActivityTest extends AppTestBase {

    /** Taps the birthdate field and sets this date in the picker it opens. */
    private static void pickBirthdate(AddNicknameActivity activity, int year, int month, int day) {
        // The first click and idle let focus and click handling settle before the picker is asked
        // for again.
        activity.findViewById(R.id.et_birthdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Focus and click both ask for the picker: an open one is not shown again.
        activity.findViewById(R.id.et_birthdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast holds only while the newest dialog is the date picker this field opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based, as in Calendar, so Calendar.MAY (4) is sent as month 05.
        picker.updateDate(year, month, day);
        // Pressing OK and idling lets the date listener write the field before the caller goes on.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationSendsAccountAndOpensConfirmation() {
        AddNicknameActivity nickname = open(AddNicknameActivity.class);
        type(nickname, R.id.et_nickname, "Newbie");
        pickBirthdate(nickname, 1990, Calendar.MAY, 3);
        nickname.findViewById(R.id.bt_register).performClick();
        Intent next = started(nickname, RegistrationActivity.class);
        // May 3 1990 picked as (1990, 4, 3) reaches the next screen as "1990-05-03".
        assertEquals("1990-05-03", next.getStringExtra(RegistrationActivity.BIRTH_DATE_KEY));

        RegistrationActivity registration = open(RegistrationActivity.class, next);
        type(registration, R.id.et_email, "newbie@mail.example");
        type(registration, R.id.et_password, "password1");
        type(registration, R.id.et_confirm_password, "password1");
        registration.findViewById(R.id.bt_next_step).performClick();
        // The send is asynchronous, so the test polls until the dialog shows the code-sent text.
        waitUntil(() -> registration.getString(R.string.code_sent_message).equals(dialogText(registration)));
        // The test server has recorded a code for this address only if the request really reached
        // it.
        assertNotNull(sServer.getLastCode("newbie@mail.example"));
        clickDialog(registration, R.id.btn_ok);
        Intent confirm = started(registration, ProfileConfirmationActivity.class);
        assertEquals("newbie@mail.example", confirm.getStringExtra(ProfileConfirmationActivity.EMAIL_KEY));
    }

    @Test
    public void nicknameAgeAndBirthdateAreChecked() throws Throwable {
        AddNicknameActivity activity = open(AddNicknameActivity.class);
        activity.findViewById(R.id.bt_register).performClick();
        assertEquals(activity.getString(R.string.nickname_cannot_be_empty), banner(activity));

        type(activity, R.id.et_nickname, "Young");
        // Today minus 18 years plus one day, e.g. a birthday of tomorrow's date 18 years ago, is
        // one day short of 18.
        Calendar almost18 = Calendar.getInstance();
        almost18.add(Calendar.YEAR, -18);
        almost18.add(Calendar.DAY_OF_MONTH, 1);
        pickBirthdate(activity, almost18.get(Calendar.YEAR), almost18.get(Calendar.MONTH), almost18.get(Calendar.DAY_OF_MONTH));
        assertEquals(activity.getString(R.string.to_register_you_must_be_at_least_18), dialogText(activity));
        clickDialog(activity, R.id.btn_ok);
        // The rejected date is not kept, so registering now stops at the empty-birthdate check.
        activity.findViewById(R.id.bt_register).performClick();
        assertEquals(activity.getString(R.string.birthdate_cannot_be_empty), banner(activity));

        // Keeping only the digits of a new account's address makes a nickname that the created
        // account already holds.
        type(activity, R.id.et_nickname, "Taken" + createAccount("Taken").replaceAll("\\D", ""));
        pickBirthdate(activity, 1990, Calendar.JANUARY, 1);
        activity.findViewById(R.id.bt_register).performClick();
        // The taken-nickname message comes back from the server, so it is awaited rather than read
        // at once.
        waitUntil(() -> "Nickname has already been taken".equals(banner(activity)));
    }
}
