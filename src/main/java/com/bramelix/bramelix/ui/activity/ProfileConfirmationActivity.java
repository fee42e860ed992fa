/*
 * Lets the user enter the confirmation code for the email passed in the launching intent and send
 * it to the server. The code task is chained with a login (only when a password was passed) and a
 * profile fetch, and one RegistrationSubscriber takes the result. When that chain completes, the
 * confirmed email is stored in RegistrationPreferencesManager. The screen then either closes after
 * an email change or opens the main menu after registration. While a code send or a resend request
 * is running, the buttons stay hidden, and every callback that ends the request calls
 * hideProgressBar to show them again. On resume, if the stored confirmed email matches this one,
 * the OK button skips the server and opens the nickname screen instead.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.profile.GetProfileTask;
import com.bramelix.bramelix.task.profile.LoginTask;
import com.bramelix.bramelix.task.profile.registration.ProfileConfirmationTask;
import com.bramelix.bramelix.task.profile.registration.ResendConfirmationCodeTask;
import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.InputFieldWatcher;
import com.bramelix.bramelix.utils.UiUtils;
import com.bramelix.bramelix.utils.events.EmailChangedEvent;
import com.bramelix.bramelix.utils.registration.RegistrationPreferencesManager;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class ProfileConfirmationActivity extends FormActivity implements View.OnClickListener {
    /**
     * Keys for the intent extras read in onCreate. RegistrationActivity passes only EMAIL_KEY and
     * PASSWORD_KEY, so the other two keep their defaults on that path.
     */
    public static final String EMAIL_KEY = "EMAIL_KEY";
    public static final String PASSWORD_KEY = "PASSWORD_KEY";
    public static final String FINISH_ACTIVITY_KEY = "FINISH KEY";
    public static final String TITLE_KEY = "TITLE KEY";
    private static final String TAG = ProfileConfirmationActivity.class.getSimpleName();
    private CustomEditText mCodeEditText;
    private Button mOkButton;
    private Button mResendButton;
    private ProfileConfirmationTask mProfileConfirmationTask;
    private ResendConfirmationCodeTask mResendConfirmationTask;
    private String mEmail;
    private String mPassword;
    private boolean mNeedFinishActivity;
    /**
     * Maps field names from the server's error map to inputs. Only "code" is registered here, so
     * an error about any other field falls through to the base error handling.
     */
    private Map<String, CustomEditText> mEditTextMap;
    private InputFieldWatcher mCodeWatcher;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_profile);
        mEditTextMap = new HashMap<>();

        // Both tasks are created once and reused for every tap. onDestroy unsubscribes them.
        mProfileConfirmationTask = new ProfileConfirmationTask();
        mResendConfirmationTask = new ResendConfirmationCodeTask();

        mOkButton = (Button) findViewById(R.id.bt_ok);
        mCodeEditText = (CustomEditText) findViewById(R.id.et_code);
        // The keyboard's GO action submits the code just like the OK button.
        mCodeEditText.setOnEditorActionListener(new OnActionSendCodeListener());
        mCodeWatcher = new ProfileConfirmationActivity.FormInputFieldsWatcher(mCodeEditText);
        mCodeEditText.addTextChangedListener(mCodeWatcher);
        mResendButton = (Button) findViewById(R.id.bt_resend);

        // This key must match the field name in the server's error map, because
        // RegistrationSubscriber.onError looks inputs up by that name.
        mEditTextMap.put("code", mCodeEditText);

        mOkButton.setOnClickListener(this);
        mResendButton.setOnClickListener(this);

        TextView supportTextView = (TextView) findViewById(R.id.tv_support);
        supportTextView.setText(Html.fromHtml(getString(R.string.support_label)));
        supportTextView.setOnClickListener(this);

        mEmail = getIntent().getStringExtra(EMAIL_KEY);
        mPassword = getIntent().getStringExtra(PASSWORD_KEY);

        // Defaults to false when the extra is absent, which selects the registration-success
        // branch in onCompleted.
        mNeedFinishActivity = getIntent().getBooleanExtra(FINISH_ACTIVITY_KEY,false);
        mTitle = getIntent().getStringExtra(TITLE_KEY);
        AnalyticsUtils.postEvent("Sign_up_step_2", "Sign up step 2", "Registration", 1);
        AnalyticsUtils.screenCheck("Sign up step 2");
        initToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If mEmail is null, equalsIgnoreCase returns false, so the shortcut is not applied even
        // when a confirmed email is stored.
        if (RegistrationPreferencesManager.getInstance().isConfirmed()
                && RegistrationPreferencesManager.getInstance().getConfirmedEmail().equalsIgnoreCase(mEmail)) {
            mResendButton.setVisibility(View.INVISIBLE);
            // Replaces this activity as the OK listener, so from now on OK no longer sends a code.
            // Nothing in this class sets the original listener back.
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ProfileConfirmationActivity.this, AddNicknameActivity.class));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher and both task subscriptions are released together with the screen.
        mCodeEditText.removeTextChangedListener(mCodeWatcher);
        mProfileConfirmationTask.unsubscribe();
        mResendConfirmationTask.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_support:
                startActivity(new Intent(getApplicationContext(), SupportActivity.class));
                break;
            case R.id.bt_ok:
                handleSendCodeAction();
                break;
            case R.id.bt_resend:
                handleResendButtonClick();
                break;
            default:
                break;
        }

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The default title is the registration title formatted with step 3. A non-empty TITLE_KEY
        // extra replaces it.
        String title = getString(R.string.registration_title, 3);
        if (!TextUtils.isEmpty(mTitle)) {
            title = mTitle;
        }
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.elevation));
    }

    private void showProgressBar() {
        // Hiding both buttons while a request runs stops a second send or resend from being
        // started. hideProgressBar makes both visible again.
        showProgressDialog();
        mOkButton.setVisibility(View.GONE);
        mResendButton.setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        hideProgressDialog();
        mOkButton.setVisibility(View.VISIBLE);
        mResendButton.setVisibility(View.VISIBLE);
    }

    private void handleSendCodeAction() {
        // The code is trimmed, so input that is only spaces counts as empty: the field is marked
        // and nothing is sent.
        String code = mCodeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            mCodeEditText.setHasError(true);
            showTopNotification(getString(R.string.enter_confirmation_code_message));
        } else {
            AnalyticsUtils.postEvent("Change_email_verification_code", "User profile settings change email verification code", "Enter varification code and go next", 1);
            sendConfirmationCode(code);
        }
    }

    private void sendConfirmationCode(final String code) {
        showProgressBar();
        // With a password (the registration path), the chain confirms the code, logs in with email
        // and password, then loads the profile. Without a password it confirms the code and loads
        // the profile only.
        if (!TextUtils.isEmpty(mPassword)) {
            mProfileConfirmationTask.withCode(code).withEmail(mEmail)
                    .addTask(new LoginTask().withCredentials(mEmail, mPassword))
                    .addTask(new GetProfileTask())
                    .execute(new RegistrationSubscriber(this));
        } else {
            mProfileConfirmationTask.withCode(code).withEmail(mEmail)
                    .addTask(new GetProfileTask())
                    .execute(new RegistrationSubscriber(this));
        }
    }

    private void showCodeSentAlertDialog() {
        showAlert(getString(R.string.code_sent_message));
    }

    private void handleResendButtonClick() {
        showProgressBar();
        // onNext is empty, so only completion or an error ends the request. Either one hides the
        // progress first.
        mResendConfirmationTask.withParams(mEmail).execute(new Subscriber() {
            @Override
            public void onCompleted() {
                hideProgressBar();
                showCodeSentAlertDialog();
            }

            @Override
            public void onError(Throwable e) {
                hideProgressBar();
                showAlert(UiUtils.getUiErrorMessage((NetworkError) e));
            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    private void showRegistrationSuccessAlertDialog() {
        String msg = getString(R.string.success);
        // OK opens the main menu. This activity is not finished here.
        showAlert(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getApplicationContext(), MainMenuActivity.class));
            }
        });
    }

    private void showChangePasswordSuccessAlertDialog() {
        String msg = getString(R.string.email_changed);
        // Closing this dialog finishes the screen, so the user returns to the screen underneath.
        showAlert(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    private class OnActionSendCodeListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only GO is consumed. Any other action returns false, so the editor's default
            // handling runs.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                handleSendCodeAction();
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Receives the result of the chained confirm, optional login and profile tasks. The User
     * passed to onNext is ignored.
     */
    private class RegistrationSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public RegistrationSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable e) {
            if (e instanceof NetworkError) {
                NetworkError error = (NetworkError) e;
                boolean errorHandled = false;
                // Each error-map key is looked up in mEditTextMap. For example, keys "code" and
                // "email" mark the code field and show the server message as a top notification. A
                // map with only "email" matches nothing and goes to the base onError.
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
            // Runs on every error path. A non-NetworkError is handled by the base class.
            hideProgressBar();
        }

        @Override
        public void onNext(User user) {
        }

        @Override
        public void onCompleted() {
            hideProgressBar();
            // The stored status and email let onResume here and register() in RegistrationActivity
            // skip resending for the same address, compared ignoring case.
            RegistrationPreferencesManager.getInstance().setConfirmedStatus(true);
            RegistrationPreferencesManager.getInstance().setConfirmedEmail(mEmail);
            if (mNeedFinishActivity){
                // The dashboard hears this when it next starts and tells the user too.
                EventBus.getDefault().postSticky(new EmailChangedEvent());
                showChangePasswordSuccessAlertDialog();
            }else {
                // The analytics user id is set only on the registration branch, not after an email
                // change.
                AnalyticsUtils.setUserId();
                showRegistrationSuccessAlertDialog();
            }

        }
    }
}
