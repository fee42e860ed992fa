/*
 * Validates the email, password and confirmation fields in that order and stops at the first
 * failure with an error mark and a top notification. If the email is already stored as confirmed,
 * no request is sent. Otherwise the registration task receives the fields plus the gender, birth
 * date and nickname extras from the launching intent. Both the skip and a successful request show
 * a non-cancellable dialog whose OK opens ProfileConfirmationActivity with the email and password.
 * Server errors are mapped back onto inputs through mEditTextMap.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.task.profile.registration.RegistrationTask;
import com.bramelix.bramelix.ui.dialog.NewAlertDialog;
import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.InputFieldWatcher;
import com.bramelix.bramelix.utils.UiUtils;
import com.bramelix.bramelix.utils.registration.RegistrationPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RegistrationActivity extends FormActivity {
    public static final String GENDER_KEY = "gender_key";
    public static final String BIRTH_DATE_KEY = "birth_date_key";
    public static final String NICKNAME_KEY = "nickname_key";
    /**
     * Checked after trimming. A 7-character password is rejected and 8 is accepted.
     */
    public static final int MIN_LENGTH_OF_PASSWORD = 8;
    private static final int MIN_AGE_ALLOWED_ON_BRAMELIX = 18;
    private static final String TAG = RegistrationActivity.class.getSimpleName();
    private CustomEditText mEtEmail;
    private CustomEditText mEtPassword;
    private CustomEditText mEtConfirm;
    private Button mBtnRegister;
    private RegistrationTask mRegistrationTask;
    private Map<String, CustomEditText> mEditTextMap;
    private InputFieldWatcher mEmailWatcher;
    private InputFieldWatcher mPasswordWatcher;
    private InputFieldWatcher mConfirmWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // initToolbar only touches the toolbar views, so it can run before the fields are set up.
        initToolbar();
        mEditTextMap = new HashMap<>();
        mRegistrationTask = new RegistrationTask();
        mEtEmail = (CustomEditText) findViewById(R.id.et_email);
        mEmailWatcher = new RegistrationActivity.FormInputFieldsWatcher(mEtEmail);
        mEtEmail.addTextChangedListener(mEmailWatcher);
        mEtPassword = (CustomEditText) findViewById(R.id.et_password);
        mPasswordWatcher = new RegistrationActivity.FormInputFieldsWatcher(mEtPassword);
        mEtPassword.addTextChangedListener(mPasswordWatcher);
        mEtConfirm = (CustomEditText) findViewById(R.id.et_confirm_password);
        mConfirmWatcher = new RegistrationActivity.FormInputFieldsWatcher(mEtConfirm);
        mEtConfirm.addTextChangedListener(mConfirmWatcher);
        mEtConfirm.setOnEditorActionListener(new OnActionRegistrationListener());
        mBtnRegister = (Button) findViewById(R.id.bt_next_step);
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        AnalyticsUtils.screenCheck("Sign up step 1");
        // These keys must match the field names in the server's error map, because
        // RegistrationSubscriber.onError looks inputs up by them.
        mEditTextMap.put("email", mEtEmail);
        mEditTextMap.put("password", mEtPassword);
        mEditTextMap.put("password_confirmation", mEtConfirm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEtEmail.removeTextChangedListener(mEmailWatcher);
        mEtPassword.removeTextChangedListener(mPasswordWatcher);
        mEtConfirm.removeTextChangedListener(mConfirmWatcher);
        mRegistrationTask.unsubscribe();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(getString(R.string.registration_title, 2));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.elevation));
    }

    private void register() {
        String email = mEtEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            mEtEmail.setHasError(true);
            showTopNotification(getString(R.string.email_cannot_be_empty));
        } else if (!isEmailValid(email)) {
            mEtEmail.setHasError(true);
            showTopNotification(getString(R.string.invalid_email_address));
        } else {
            String password = mEtPassword.getText().toString().trim();
            // Trimming happens before the length check, so "  abcdefg  " counts as 7 characters
            // and is rejected.
            if (TextUtils.isEmpty(password) || password.length() < MIN_LENGTH_OF_PASSWORD) {
                mEtPassword.setHasError(true);
                showTopNotification(getString(R.string.password_must_be_at_least_8_characters));
            } else {
                String confirmPassword = mEtConfirm.getText().toString().trim();
                // Both values are trimmed before comparing, so surrounding spaces never cause a
                // mismatch.
                if (TextUtils.isEmpty(confirmPassword) || !TextUtils.equals(password, confirmPassword)) {
                    mEtConfirm.setHasError(true);
                    showTopNotification(getString(R.string.password_doesnt_match_confirm_password));
                } else {
                    showProgressBar();
                    AnalyticsUtils.postEvent("Sign_up_step_1", "Sign up step 1", "Registration", 1);
                    // When the stored confirmed email equals this one ignoring case, the progress
                    // is shown and hidden at once and the code-sent dialog opens without any
                    // request.
                    if (RegistrationPreferencesManager.getInstance().isConfirmed()
                            && RegistrationPreferencesManager.getInstance().getConfirmedEmail().equalsIgnoreCase(email)) {
                        hideProgressBar();
                        showCodeSentAlertDialog();
                    } else {
                        // getStringExtra returns null for a missing extra, and these values are
                        // passed on unchanged.
                        String gender = getIntent().getStringExtra(GENDER_KEY);
                        String birthDate = getIntent().getStringExtra(BIRTH_DATE_KEY);
                        String nickname = getIntent().getStringExtra(NICKNAME_KEY);
                        mRegistrationTask.withRegistrationData(email
                                , password
                                , confirmPassword
                                , birthDate
                                , gender
                                , nickname)
                                .execute(new RegistrationSubscriber(this));
                    }
                }
            }
        }
    }

    private boolean isEmailValid(String email) {
        // The whole string must match Android's EMAIL_ADDRESS pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void showProgressBar() {
        showProgressDialog();
        mBtnRegister.setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        hideProgressDialog();
        mBtnRegister.setVisibility(View.VISIBLE);
    }

    private Date getDateFromBirthdate(String birthday) {
        // Parses a yyyy-MM-dd string in US locale, e.g. "1990-05-17". Unparseable text returns
        // null instead of throwing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date;
        try {
            date = format.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    private class RegistrationSubscriber extends BaseActivity.DefaultSubscriber<Void> {

        public RegistrationSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable e) {
            if (e instanceof NetworkError) {
                NetworkError error = (NetworkError) e;
                boolean errorHandled = false;
                // Each error-map key is looked up among "email", "password" and
                // "password_confirmation". If any key matches, the matched inputs are marked and
                // the server message is shown. If none match, the base handler runs.
                for (String tag : error.getError().getErrorMap().keySet()) {
                    CustomEditText et = mEditTextMap.get(tag);
                    if (et != null) {
                        et.setHasError(true);
                        errorHandled = true;
                    }
                }
                if (!errorHandled) {
                    super.onError(e);

                } else {
                    showTopNotification(UiUtils.getUiErrorMessage(error));
                }
            } else {
                super.onError(e);
            }
            // Runs on every error path. Non-NetworkError throwables go to the base class.
            hideProgressBar();
        }

        @Override
        public void onCompleted() {
            // Success shows the code-sent dialog, and its OK moves on to code entry.
            Log.d(TAG, "Registered");
            hideProgressBar();
            showCodeSentAlertDialog();
        }
    }

    private void showCodeSentAlertDialog() {
        NewAlertDialog dialog = NewAlertDialog.getAlertDialog(getString(R.string.code_sent_message))
                .withOnOkClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(RegistrationActivity.this, ProfileConfirmationActivity.class);
                        // The fields are read again, trimmed, when OK is tapped, so the same
                        // values reach the confirmation screen as were validated.
                        intent.putExtra(ProfileConfirmationActivity.EMAIL_KEY, mEtEmail.getText().toString().trim());
                        intent.putExtra(ProfileConfirmationActivity.PASSWORD_KEY, mEtPassword.getText().toString().trim());
                        startActivity(intent);
                    }
                });
        // Because the dialog is not cancellable, OK is the only way out of it, and OK always opens
        // the confirmation screen.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), NewAlertDialog.class.getSimpleName());
    }

    private class OnActionRegistrationListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            boolean handled = false;
            // GO on the confirm-password field runs the same validation and submit as the register
            // button.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                register();
                handled = true;
            }
            return handled;
        }
    }
}
