/*
 * Tests that a Facebook account with no nickname is sent from the main menu to the name form. The
 * form rejects a nickname of blanks, then saves the nickname, first name and description, which
 * the server must then hold.
 */
package com.bramelix.bramelix.ui.fragment.profile.edit;

import android.content.Intent;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.EditProfileActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EditNameFragmentTest extends ScreenTestBase {

    @Test
    public void mainMenuSendsUserWithoutNicknameToSetOne() throws Throwable {
        signInWithFacebook("fb-nickname");
        MainMenuActivity menu = open(MainMenuActivity.class, new Intent());
        clickOk(str(R.string.please_add_nickname));
        EditProfileActivity edit = follow(menu, EditProfileActivity.class);
        // Typed once the user is loaded (its progress dialog gone), as the load fills the fields.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(edit, R.id.et_first_name, "Ann");
        // Two spaces count as empty, so the check rejects a nickname that is blank after trimming.
        type(edit, R.id.et_nickname, "  ");
        click(edit, R.id.btn_save);
        waitText(edit, str(R.string.nickname_cannot_be_empty));

        type(edit, R.id.et_nickname, "ann_w");
        type(edit, R.id.et_description, "Hi there");
        click(edit, R.id.btn_save);
        // The edit screen finishes only after a successful save, and only then are the server
        // fields read.
        waitUntil(edit::isFinishing);
        assertEquals("ann_w", serverUser().getNickname());
        assertEquals("Ann", serverUser().getFirstName());
        assertEquals("Hi there", serverUser().getDescription());
    }
}
