/*
 * Tests changing the account email with editProfileKey 1, for an email account and for a Facebook
 * account. The first test runs the form's checks for an empty address and for the current address.
 * It then sends a new address, reads the code from the test server, confirms it, and checks the
 * server's email. Finally it checks that a newly opened main menu reports the change again. The
 * Facebook test runs the same code flow once the current email has loaded.
 */
package com.bramelix.bramelix.ui.fragment.profile.edit;

import android.content.Intent;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.EditProfileActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.ProfileConfirmationActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ChangeEmailFragmentTest extends ScreenTestBase {

    @Test
    public void newEmailConfirmedByCodeReachesServerAndDashboard() throws Throwable {
        String email = createAccount("Mail");
        signIn(email);
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent().putExtra("editProfileKey", 1));
        // The current address must have loaded before saving, because the same_email check below
        // compares against it.
        waitText(edit, email);
        // The first save has the new email field empty.
        click(edit, R.id.btn_save);
        waitText(edit, str(R.string.new_email_cannot_be_empty));
        type(edit, R.id.et_new_email, email);
        click(edit, R.id.btn_save);
        waitText(edit, str(R.string.same_email));

        type(edit, R.id.et_new_email, "changed@mail.example");
        click(edit, R.id.btn_save);
        clickOk(str(R.string.code_sent));
        ProfileConfirmationActivity confirm = follow(edit, ProfileConfirmationActivity.class);
        // Once the confirmation screen is open, the edit screen has started no other activity.
        assertNull(shadowOf(edit).getNextStartedActivity());
        type(confirm, R.id.et_code, sServer.getLastCode("changed@mail.example"));
        click(confirm, R.id.bt_ok);
        clickOk(str(R.string.email_changed));
        waitUntil(confirm::isFinishing);
        assertEquals("changed@mail.example", serverUser().getEmail());

        // A fresh main menu shows email_changed again as a dialog, so the change is announced
        // outside the edit flow too.
        open(MainMenuActivity.class, new Intent());
        waitDialog(str(R.string.email_changed));
    }

    @Test
    public void facebookAccountChangesItsEmail() throws Throwable {
        signInWithFacebook("fb-mail");
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent().putExtra("editProfileKey", 1));
        // The current-email field fills once the user loads. Typing before then would send the
        // change without it.
        waitUntil(() -> ((TextView) edit.findViewById(R.id.et_current_email)).length() > 0);
        type(edit, R.id.et_new_email, "fb-changed@mail.example");
        click(edit, R.id.btn_save);
        clickOk(str(R.string.code_sent));
        ProfileConfirmationActivity confirm = follow(edit, ProfileConfirmationActivity.class);
        type(confirm, R.id.et_code, sServer.getLastCode("fb-changed@mail.example"));
        click(confirm, R.id.bt_ok);
        clickOk(str(R.string.email_changed));
        assertEquals("fb-changed@mail.example", serverUser().getEmail());
    }
}
