/*
 * Lets the user pick a new password after recovery. It reads the recovery code passed in under
 * RECOVERY_CODE_KEY, checks the two password fields, and sends the code, password and confirmation
 * through a SetNewPasswordTask. The Save button and the keyboard's Go action both run the same
 * check in handleSaveButtonAction, and only a passing check reaches savePassword. While the task
 * runs, the button is hidden behind a progress dialog; SetNewPasswordSubscriber restores it on
 * completion or error, and on completion a success alert leads to LoginActivity. The task, the
 * keyboard subscription and both text watchers are set up in onCreate and released in onDestroy.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.task.profile.SetNewPasswordTask;
import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.mlsdev.rxkeyboard.KeyboardState;
import com.mlsdev.rxkeyboard.RxKeyboard;

import rx.Subscription;
import rx.functions.Action1;

public class NewPasswordActivity extends PasswordRecoveryActivityBase {
    /**
     * Intent extra key for the recovery code; PasswordRecoveryCodeActivity sets it and
     * savePassword reads it.
     */
    public static final String RECOVERY_CODE_KEY = "RECOVERY_CODE_KEY";

    private Button mSavePasswordButton;
    private ScrollView mScrollView;
    /**
     * Kept so onDestroy can unsubscribe it, since this screen subscribes once for its whole
     * lifetime.
     */
    private Subscription mSubscription;
    private SetNewPasswordTask mSetNewPasswordTask;
    private FormInputFieldsWatcher mNewPasswordFormInputFieldsWatcher;
    private FormInputFieldsWatcher mConfirmPasswordFormInputFieldsWatcher;

    private CustomEditText mNewPasswordEditText;
    private CustomEditText mConfirmPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);

        mSetNewPasswordTask = new SetNewPasswordTask();

        mSavePasswordButton = (Button) findViewById(R.id.bt_save_password);
        mNewPasswordEditText = (CustomEditText) findViewById(R.id.et_new_password);
        mConfirmPasswordEditText = (CustomEditText) findViewById(R.id.et_confirm_new_password);
        mConfirmPasswordEditText.setOnEditorActionListener(new OnActionChangePasswordListener());


        mNewPasswordFormInputFieldsWatcher = new FormInputFieldsWatcher(mNewPasswordEditText);
        mNewPasswordEditText.addTextChangedListener(mNewPasswordFormInputFieldsWatcher);

        mConfirmPasswordFormInputFieldsWatcher = new FormInputFieldsWatcher(mConfirmPasswordEditText);
        mConfirmPasswordEditText.addTextChangedListener(mConfirmPasswordFormInputFieldsWatcher);

        mSavePasswordButton.setOnClickListener(new OnSaveButtonClickListener());

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        mSubscription = RxKeyboard.instance().requestKeyboardUpdates(NewPasswordActivity.this)
                .subscribe(new Action1<KeyboardState>() {
                    @Override
                    public void call(KeyboardState keyboardState) {
                        // Scrolls down by the keyboard height when it opens, e.g. to y=600 for a
                        // 600px keyboard; on close the target is -600, which ScrollView clamps to
                        // the top.
                        mScrollView.smoothScrollTo(0, keyboardState.isShow ? keyboardState.keyboardHeight : keyboardState.keyboardHeight * -1);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases what onCreate set up: the task, the keyboard subscription and both watchers.
        mSetNewPasswordTask.unsubscribe();
        mSubscription.unsubscribe();
        mNewPasswordEditText.removeTextChangedListener(mNewPasswordFormInputFieldsWatcher);
        mConfirmPasswordEditText.removeTextChangedListener(mConfirmPasswordFormInputFieldsWatcher);
    }

    private void showProgressBar() {
        showProgressDialog();
        // Hiding the button keeps it from being tapped again while the request runs;
        // hideProgressBar restores it.
        mSavePasswordButton.setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        hideProgressDialog();
        mSavePasswordButton.setVisibility(View.VISIBLE);
    }


    private void handleSaveButtonAction() {
        String password = mNewPasswordEditText.getText().toString().trim();

        // Length is counted after trimming, so "  abc1234  " counts as 7 characters and is
        // rejected. The new password is checked first, so at most one field is flagged per
        // attempt.
        if (TextUtils.isEmpty(password) || password.length() < 8) {
            mNewPasswordEditText.setHasError(true);
            showTopNotification(getString(R.string.password_must_be_at_least_8_characters));
        } else {
            String passwordConfirmation = mConfirmPasswordEditText.getText().toString().trim();

            // Both sides are trimmed before comparing, so "secret12" and "secret12 " match; an
            // empty confirmation fails without a comparison.
            if (TextUtils.isEmpty(passwordConfirmation) || !TextUtils.equals(password, passwordConfirmation)) {
                mConfirmPasswordEditText.setHasError(true);

                showTopNotification(getString(R.string.password_doesnt_match_confirm_password));
            } else {
                savePassword(password, passwordConfirmation);
            }
        }
    }

    private void savePassword(String password, String passwordConfirmation) {
        showProgressBar();

        // The recovery code comes straight from the launching intent and is null if that extra was
        // not set; the trimmed password and confirmation are sent as checked.
        mSetNewPasswordTask
                .withData(getIntent().getStringExtra(RECOVERY_CODE_KEY), password, passwordConfirmation)
                .execute(new SetNewPasswordSubscriber(this));
    }

    private void showSuccessAlertDialog() {
        showAlert(getString(R.string.success), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });
    }

    /**
     * Both outcomes hide the progress dialog, and only completion shows the success alert. The
     * stream carries no values, so onNext does nothing.
     */
    private class SetNewPasswordSubscriber extends DefaultSubscriber<Void> {
        public SetNewPasswordSubscriber(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        public void onCompleted() {
            hideProgressBar();

            showSuccessAlertDialog();
        }

        @Override
        public void onNext(Void aVoid) {
        }

        @Override
        public void onError(Throwable e) {
            // The base error handling runs first, then the Save button comes back so the user can
            // retry.
            super.onError(e);

            hideProgressBar();
        }
    }

    private class OnSaveButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleSaveButtonAction();
        }
    }

    private class OnActionChangePasswordListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Go action is consumed; returning false for any other action leaves it to
            // the default editor handling.
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_GO) {
                handleSaveButtonAction();

                handled = true;
            }

            return handled;
        }
    }
}
