/*
 * Tests changing the password with editProfileKey 2. save types all three fields and presses save.
 * The test hits the length check, the mismatch check and a wrong old password before it sends a
 * valid change. It then checks that the new password logs in.
 */
package com.bramelix.bramelix.ui.fragment.profile.edit;

import android.content.Intent;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.SessionNetworkManager;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.EditProfileActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class ChangePasswordFragmentTest extends ScreenTestBase {

    /**
     * All three fields are retyped on every call, so each attempt is independent of the one
     * before.
     */
    private static void save(EditProfileActivity edit, String old, String password, String again) {
        type(edit, R.id.et_current_password, old);
        type(edit, R.id.et_new_password, password);
        type(edit, R.id.et_confirm_new_password, again);
        click(edit, R.id.btn_save);
    }

    @Test
    public void newPasswordLogsIn() throws Throwable {
        String email = createAccount("Pass");
        signIn(email);
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent().putExtra("editProfileKey", 2));
        // "short" has 5 characters, which is below the 8 put into the cant_be_less_than_characters
        // message.
        save(edit, "password1", "short", "short");
        waitText(edit, edit.getString(R.string.cant_be_less_than_characters, 8));
        save(edit, "password1", "password22", "password23");
        waitText(edit, str(R.string.passwords_not_equals));
        // The wrong old password passes the local checks. Its error is matched as a literal text,
        // not as a string resource.
        save(edit, "password9", "password22", "password22");
        waitText(edit, "Old password is incorrect");

        save(edit, "password1", "password22", "password22");
        clickOk(str(R.string.password_changed_message));
        waitUntil(edit::isFinishing);
        // A fresh SessionNetworkManager logging in with the new password must return a non-null
        // result, which proves the server stored it.
        assertNotNull(new SessionNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(edit)).login(email, "password22"));
    }
}
