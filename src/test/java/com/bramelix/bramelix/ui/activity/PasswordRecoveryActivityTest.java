/*
 * Tests of password recovery run the whole chain from the forgot-password link to the recovery
 * screen, then the code screen, the new-password screen and back to login. They also check the
 * local validation on each of those screens. `next` opens each screen with the intent the previous
 * one started, so extras passed between screens reach it. The password is finally verified by
 * logging in through the network manager.
 */
package com.bramelix.bramelix.ui.activity;

import android.app.Activity;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.SessionNetworkManager;

import org.junit.Test;

import static com.bramelix.bramelix.ui.activity.LoginActivityTest.*;
import static org.junit.Assert.*;

public class PasswordRecoveryActivityTest extends AppTestBase {

    /**
     * The banner is read right after the tap, so only checks made before any server call can show
     * up in the result; server answers are polled with `waitUntil` instead.
     */
    private static String submit(Activity activity, int field, String text, int button) {
        type(activity, field, text);
        activity.findViewById(button).performClick();
        return banner(activity);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Waits for `from` to start `screen`, then opens that screen with the started intent so it
        // gets the extras set by the previous step.
        return open(screen, started(from, screen));
    }

    @Test
    public void recoveryCodeSetsNewPasswordThatLogsIn() throws Throwable {
        String email = createAccount("Forgot");
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_forgot_password).performClick();
        PasswordRecoveryActivity recovery = next(login, PasswordRecoveryActivity.class);
        submit(recovery, R.id.et_email, email, R.id.bt_reset_password);
        waitUntil(() -> recovery.getString(R.string.recovery_success_message).equals(dialogText(recovery)));
        clickDialog(recovery, R.id.btn_ok);

        PasswordRecoveryCodeActivity code = next(recovery, PasswordRecoveryCodeActivity.class);
        // The code comes from the test server, which keeps the last code sent to each email.
        submit(code, R.id.et_code, sServer.getLastCode(email), R.id.bt_reset_password);
        NewPasswordActivity newPassword = next(code, NewPasswordActivity.class);
        type(newPassword, R.id.et_new_password, "newsecret9");
        submit(newPassword, R.id.et_confirm_new_password, "newsecret9", R.id.bt_save_password);
        waitUntil(() -> newPassword.getString(R.string.success).equals(dialogText(newPassword)));
        clickDialog(newPassword, R.id.btn_ok);
        started(newPassword, LoginActivity.class);
        // The server must now accept the new password for this email; `login` returns a non-null
        // result.
        assertNotNull(new SessionNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(newPassword)).login(email, "newsecret9"));
    }

    @Test
    public void emailCodeAndNewPasswordAreChecked() {
        PasswordRecoveryActivity recovery = open(PasswordRecoveryActivity.class);
        assertEquals(recovery.getString(R.string.invalid_email_address), submit(recovery, R.id.et_email, "nobody", R.id.bt_reset_password));
        PasswordRecoveryCodeActivity code = open(PasswordRecoveryCodeActivity.class);
        // A code of one space is refused like an empty one.
        assertEquals(code.getString(R.string.enter_confirmation_code_message), submit(code, R.id.et_code, " ", R.id.bt_reset_password));
        NewPasswordActivity newPassword = open(NewPasswordActivity.class);
        // "short" has 5 characters, below the minimum of 8.
        assertEquals(newPassword.getString(R.string.password_must_be_at_least_8_characters),
                submit(newPassword, R.id.et_new_password, "short", R.id.bt_save_password));
        type(newPassword, R.id.et_new_password, "newsecret9");
        // "newsecret9" and "newsecret8" differ, so the confirmation check fails.
        assertEquals(newPassword.getString(R.string.password_doesnt_match_confirm_password),
                submit(newPassword, R.id.et_confirm_new_password, "newsecret8", R.id.bt_save_password));
    }
}
