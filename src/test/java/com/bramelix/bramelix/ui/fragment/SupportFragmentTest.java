/*
 * Covers the two ways into the support form. When the drawer opens it for a signed-in account, the
 * form shows that account's address in a disabled email field, and a successful send clears the
 * feedback. When SupportActivity opens without a sign-in, the user types an email, and a rejected
 * address is dismissed before a valid one sends.
 */
package com.bramelix.bramelix.ui.fragment;

import android.content.Intent;
import android.widget.EditText;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.SupportActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SupportFragmentTest extends ScreenTestBase {

    @Test
    public void drawerSupportSendsFeedbackUnderAccountEmail() throws Throwable {
        String email = createAccount("Help");
        signIn(email);
        MainMenuActivity menu = open(MainMenuActivity.class, new Intent());
        menu.navigateTo(R.id.menu_support);
        // Waiting for the account's address to appear shows that the form fills in the email
        // itself once it is opened from the drawer.
        waitText(menu, email);
        assertFalse(menu.findViewById(R.id.et_email).isEnabled());
        type(menu, R.id.et_feedback, "The feed is empty");
        click(menu, R.id.btn_send);
        waitDialog(str(R.string.success_support_message));
        // An empty feedback field after the success dialog is how the form shows it was reset.
        assertEquals("", ((EditText) menu.findViewById(R.id.et_feedback)).getText().toString());
    }

    @Test
    public void supportLinkChecksTheEmail() {
        SupportActivity support = open(SupportActivity.class, new Intent());
        type(support, R.id.et_feedback, "Can't sign in");
        // The form rejects this address. The feedback text typed above stays in place, so the
        // retry only changes the email.
        type(support, R.id.et_email, "guest@nowhere");
        click(support, R.id.btn_send);
        clickOk(str(R.string.invalid_email_address));
        type(support, R.id.et_email, "guest@mail.example");
        click(support, R.id.btn_send);
        waitDialog(str(R.string.success_support_message));
    }
}
