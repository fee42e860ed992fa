/*
 * Middle step of password recovery: takes the code the user received and hands it to
 * NewPasswordActivity under RECOVERY_CODE_KEY, without running any task itself. The reset button
 * and the keyboard's Go action both go through handleResetPasswordAction, which refuses an empty
 * code. Keyboard updates scroll the form while the screen is resumed and are torn down in onPause.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.mlsdev.rxkeyboard.KeyboardState;
import com.mlsdev.rxkeyboard.RxKeyboard;

import rx.functions.Action1;

public class PasswordRecoveryCodeActivity extends PasswordRecoveryActivityBase {
    private ScrollView mScrollView;
    private FormInputFieldsWatcher mFormInputFieldsWatcher;
    private CustomEditText mConfirmationCodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery_code);

        mConfirmationCodeEditText = (CustomEditText) findViewById(R.id.et_code);
        mConfirmationCodeEditText.setOnEditorActionListener(new OnActionChangePasswordListener());

        mFormInputFieldsWatcher = new FormInputFieldsWatcher(mConfirmationCodeEditText);
        mConfirmationCodeEditText.addTextChangedListener(mFormInputFieldsWatcher);

        findViewById(R.id.bt_reset_password).setOnClickListener(new OnResetPasswordButtonClickListener());

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Subscribed anew on each resume. A shown keyboard of height h scrolls to y=h, and a
        // hidden one targets -h, which ScrollView clamps to the top.
        RxKeyboard.instance().requestKeyboardUpdates(PasswordRecoveryCodeActivity.this).subscribe(new Action1<KeyboardState>() {
            @Override
            public void call(KeyboardState keyboardState) {
                mScrollView.smoothScrollTo(0, keyboardState.isShow ? keyboardState.keyboardHeight : keyboardState.keyboardHeight * -1);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        RxKeyboard.instance().destroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mConfirmationCodeEditText.removeTextChangedListener(mFormInputFieldsWatcher);

    }

    private void handleResetPasswordAction() {
        // Trimmed before checking, so a code of only spaces counts as empty; no other format check
        // is made here.
        String confirmationCode = mConfirmationCodeEditText.getText().toString().trim();

        if (TextUtils.isEmpty(confirmationCode)) {
            mConfirmationCodeEditText.setHasError(true);

            showTopNotification(getString(R.string.enter_confirmation_code_message));
        } else {
            // The trimmed code travels as an intent extra, and NewPasswordActivity sends it along
            // with the new password.
            Intent intent = new Intent(PasswordRecoveryCodeActivity.this, NewPasswordActivity.class);
            intent.putExtra(NewPasswordActivity.RECOVERY_CODE_KEY, confirmationCode);

            startActivity(intent);
        }
    }

    private class OnResetPasswordButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleResetPasswordAction();
        }
    }

    private class OnActionChangePasswordListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only Go is consumed; other editor actions return false and keep their default
            // behaviour.
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_GO ) {
                handleResetPasswordAction();

                handled = true;
            }

            return handled;
        }
    }
}
