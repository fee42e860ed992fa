/*
 * Checks that a signed-in user can report another user from that user's profile, and that the
 * report form only sends when it has text. The test makes two accounts and keeps the first one's
 * server id. It then signs in as the second account, so the profile it opens belongs to someone
 * else. From the profile it goes through the block menu item and its dialog to the report screen.
 * There it checks the send button's state and that sending closes the screen.
 */
package com.bramelix.bramelix.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.activity.ReportAbuseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportAbuseFragmentTest extends ScreenTestBase {

    @Test
    public void reportFromProfileSendsOnlyWithText() throws Throwable {
        signIn(createAccount("Rude"));
        int rudeId = serverUser().getId();
        // The first sign-in exists only to get Rude's id; this second sign-in makes Victim the
        // current user who views Rude's profile.
        signIn(createAccount("Victim"));
        ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("userId", rudeId));
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        // The block item is polled for because the toolbar menu is not yet filled when the profile
        // opens, and acting on it earlier would find nothing.
        waitUntil(() -> toolbar.getMenu().findItem(R.id.menu_block_user) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_block_user, 0);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 of the dialog that the block action opens leads to the report screen that follow
        // expects next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ReportAbuseActivity report = follow(profile, ReportAbuseActivity.class);

        assertFalse(report.findViewById(R.id.btn_send).isEnabled());
        type(report, R.id.et_violation, "Spam");
        assertTrue(report.findViewById(R.id.btn_send).isEnabled());
        // Clearing the text back to "" must disable the button again, so the button tracks the
        // current text rather than whether anything was ever typed.
        type(report, R.id.et_violation, "");
        assertFalse(report.findViewById(R.id.btn_send).isEnabled());
        type(report, R.id.et_violation, "Spam in every post");
        click(report, R.id.btn_send);
        waitUntil(report::isFinishing);
    }
}
