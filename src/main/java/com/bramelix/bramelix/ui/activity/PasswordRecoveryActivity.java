/*
 * Starts password recovery by sending the entered email through a PasswordRecoveryTask. The reset
 * button and the keyboard's Go action both go through handleResetPasswordAction, which rejects an
 * empty or malformed address before resetPassword runs the task. While it runs, the button is
 * hidden behind a progress dialog. PasswordRecoverySubscriber brings the button back and, on
 * completion, shows an alert whose button opens PasswordRecoveryCodeActivity. Keyboard updates are
 * subscribed in onResume and torn down in onPause, so they are live only while the screen is in
 * the foreground.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.task.profile.registration.PasswordRecoveryTask;
import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.mlsdev.rxkeyboard.KeyboardState;
import com.mlsdev.rxkeyboard.RxKeyboard;

import rx.functions.Action1;

public class PasswordRecoveryActivity extends PasswordRecoveryActivityBase {
    private Button mResetPasswordButton;
    private ScrollView mScrollView;
    private PasswordRecoveryTask mPasswordRecoveryTask;
    private FormInputFieldsWatcher mFormInputFieldsWatcher;
    private CustomEditText mEmailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);

        mPasswordRecoveryTask = new PasswordRecoveryTask();

        mResetPasswordButton = (Button) findViewById(R.id.bt_reset_password);
        mEmailEditText = (CustomEditText) findViewById(R.id.et_email);
        mEmailEditText.setOnEditorActionListener(new OnActionChangePasswordListener());

        mFormInputFieldsWatcher = new FormInputFieldsWatcher(mEmailEditText);
        mEmailEditText.addTextChangedListener(mFormInputFieldsWatcher);

        mResetPasswordButton.setOnClickListener(new OnResetPasswordButtonClickListener());

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new subscription is made on every resume and is not stored; onPause ends updates
        // through RxKeyboard's destroy instead. A shown keyboard of height h scrolls to y=h, and a
        // hidden one targets -h, which ScrollView clamps to the top.
        RxKeyboard.instance().requestKeyboardUpdates(PasswordRecoveryActivity.this).subscribe(new Action1<KeyboardState>() {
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

        // The task is released only here, not in onPause, so a pause alone does not unsubscribe
        // it.
        mPasswordRecoveryTask.unsubscribe();
        mEmailEditText.removeTextChangedListener(mFormInputFieldsWatcher);
    }

    private void showProgressBar() {
        showProgressDialog();
        // Hiding the button blocks repeat taps while the request is in flight.
        mResetPasswordButton.setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        hideProgressDialog();
        mResetPasswordButton.setVisibility(View.VISIBLE);
    }

    private void handleResetPasswordAction() {
        String email = mEmailEditText.getText().toString().trim();

        // Empty is checked before format so each case gets its own message; the input is trimmed
        // first, so an all-spaces entry counts as empty.
        if (TextUtils.isEmpty(email)) {
            mEmailEditText.setHasError(true);

            showTopNotification(getString(R.string.email_cannot_be_empty));
        } else if (!isEmailValid(email)){
            mEmailEditText.setHasError(true);

            showTopNotification(getString(R.string.invalid_email_address));
        } else {
            resetPassword(email);
        }
    }

    private void resetPassword(String email) {
        showProgressBar();

        mPasswordRecoveryTask
                .forEmail(email)
                .execute(new PasswordRecoverySubscriber(this));
    }

    private void showSuccessAlertDialog() {
        showAlert(getString(R.string.success),
                getString(R.string.recovery_success_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the code-entry step when the alert's button is pressed.
                        startActivity(new Intent(PasswordRecoveryActivity.this, PasswordRecoveryCodeActivity.class));
                    }
                });
    }

    /**
     * Both outcomes restore the button; here the progress state is cleared before the base error
     * handling runs.
     */
    private class PasswordRecoverySubscriber extends DefaultSubscriber<Void> {
        public PasswordRecoverySubscriber(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        public void onCompleted() {
            hideProgressBar();
            showSuccessAlertDialog();
        }

        @Override
        public void onError(Throwable e) {
            hideProgressBar();

            super.onError(e);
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
            // Only the Go action triggers the reset and is reported as handled; any other action
            // returns false for default handling.
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_GO ) {
                handleResetPasswordAction();

                handled = true;
            }

            return handled;
        }
    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
