/*
 * Runs a sign-in screen with two panels, a login form and a set of sign-up choices, and shows
 * exactly one of them at a time. Email login reads both fields, checks that neither is empty,
 * locks the form, shows progress and runs LoginTask with a GetProfileTask added; LoginSubscriber
 * then either opens MainMenuActivity or marks the failing fields. Facebook login goes through the
 * SDK's LoginManager, and its result comes back through onActivityResult to the callbackManager
 * registered in initViews. The access token from that result runs FacebookLoginTask in the same
 * way. initViews must run inside onCreate before any click, result or lifecycle callback uses the
 * fields it assigns.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.profile.FacebookLoginTask;
import com.bramelix.bramelix.task.profile.GetProfileTask;
import com.bramelix.bramelix.task.profile.LoginTask;
import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.InputFieldWatcher;
import com.bramelix.bramelix.utils.UiUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mlsdev.rxkeyboard.KeyboardState;
import com.mlsdev.rxkeyboard.RxKeyboard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;

/**
 * One onClick switch handles every button that initViews registers with this listener.
 */
public class LoginActivity extends FormActivity implements View.OnClickListener {

    /**
     * Intent extra key read in onCreate; when true, the sign-up panel is shown instead of the
     * login panel.
     */
    public static final String SHOW_REGISTRATION = "showRegistration";
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Each task is created once per activity and reused for each attempt through withCredentials
     * or withParams.
     */
    private LoginTask mLoginTask;
    private FacebookLoginTask mFacebookLoginTask;

    private CustomEditText mLoginEditText;
    private CustomEditText mPasswordEditText;

    private InputFieldWatcher mLoginTextWatcher;
    private InputFieldWatcher mPasswordTextWatcher;
    private TextView mTvLogIn;
    private TextView mDisclaimerTextView;

    private View mLoginView;
    private View mSignUpView;
    private View mBtnEmailSignUp;
    private View mBtnFacebookSignUp;
    private View mButtonFacebookLogin;
    private Button mButtonLogin;

    private ScrollView mScrollView;

    private CallbackManager callbackManager;

    /**
     * Maps server error keys to fields; initViews fills it and LoginSubscriber.onError reads it.
     */
    private Map<String, CustomEditText> mEditTextMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The map must exist before initViews, which puts both edit texts into it.
        mLoginTask = new LoginTask();
        mFacebookLoginTask = new FacebookLoginTask();
        mEditTextMap = new HashMap<String, CustomEditText>();
        setContentView(R.layout.activity_login);
        initViews();
        onNewIntent(getIntent());
        AnalyticsUtils.screenCheck("Sign in");
        // Assigned after initViews; the keyboard subscriber in onResume reads it, and onResume
        // always runs after onCreate.
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        // Launches without extras keep whatever panel visibility the layout declares; getBoolean
        // defaults to false when the key is missing.
        if (getIntent() != null && getIntent().getExtras() != null) {
            boolean showRegistration = getIntent().getExtras().getBoolean(SHOW_REGISTRATION, false);
            if (showRegistration) {
                showRegistrationView();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is what delivers the Facebook login result to the callback registered in
        // initViews; without it, onSuccess and onError never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribes on every resume, paired with destroy in onPause. A shown keyboard of height
        // 600 scrolls to y 600; a hidden one targets -600, which ScrollView clamps to the top.
        RxKeyboard.instance()
                .requestKeyboardUpdates(this)
                .subscribe(new Action1<KeyboardState>() {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                AnalyticsUtils.postEvent("Unregistred_feed_side_menu_sign_in_button", "Unregitered feed", "Login", 1);
                login();
                break;
            case R.id.btn_email_sign_up:
                AnalyticsUtils.postEvent("Unregistred_feed_side_menu_sign_up_button", "Unregitered feed", "Registration", 1);
                Intent signUpIntent = new Intent(this, AddNicknameActivity.class);
                startActivity(signUpIntent);
                break;
            case R.id.btn_fb_sign_up:
            case R.id.btn_fb_login:
                // Both Facebook buttons make the same request, asking for the email and
                // public_profile read permissions; the outcome arrives through onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
                break;
            case R.id.tv_forgot_password:
                Intent recoveryIntent = new Intent(this, PasswordRecoveryActivity.class);
                startActivity(recoveryIntent);
                break;
            case R.id.btn_registration:
                showRegistrationView();
                break;
        }
    }

    /**
     * The two panel methods set opposite visibilities, so only one panel shows at a time.
     */
    private void showRegistrationView() {
        mSignUpView.setVisibility(View.VISIBLE);
        mLoginView.setVisibility(View.GONE);
    }

    private void showLoginView() {
        mSignUpView.setVisibility(View.GONE);
        mLoginView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the email login subscription; the listeners removed next are the ones added in
        // initViews.
        mLoginTask.unsubscribe();

        mLoginEditText.removeTextChangedListener(mLoginTextWatcher);
        mPasswordEditText.removeTextChangedListener(mPasswordTextWatcher);
    }

    /**
     * Called once from onCreate after setContentView, because every lookup depends on the inflated
     * layout.
     */
    private void initViews() {
        mSignUpView = findViewById(R.id.ll_sign_up);
        mLoginView = findViewById(R.id.ll_login);

        mLoginEditText = (CustomEditText) findViewById(R.id.et_login);
        mPasswordEditText = (CustomEditText) findViewById(R.id.et_password);
        mPasswordEditText.setOnEditorActionListener(new OnActionLoginListener());

        // Each field gets its own watcher, and both are kept in fields so onDestroy can remove
        // them.
        mLoginTextWatcher = new FormInputFieldsWatcher(mLoginEditText);
        mPasswordTextWatcher = new FormInputFieldsWatcher(mPasswordEditText);

        mLoginEditText.addTextChangedListener(mLoginTextWatcher);
        mPasswordEditText.addTextChangedListener(mPasswordTextWatcher);

        // These keys must match the keys of the server error map for LoginSubscriber to highlight
        // a field.
        mEditTextMap.put("email", mLoginEditText);
        mEditTextMap.put("password", mPasswordEditText);

        mButtonLogin = (Button) findViewById(R.id.btn_login);
        mButtonLogin.setOnClickListener(this);
        mBtnEmailSignUp = findViewById(R.id.btn_email_sign_up);
        mBtnEmailSignUp.setOnClickListener(this);
        mBtnFacebookSignUp = findViewById(R.id.btn_fb_sign_up);
        mBtnFacebookSignUp.setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        findViewById(R.id.btn_registration).setOnClickListener(this);

        callbackManager = CallbackManager.Factory.create();
        mButtonFacebookLogin = findViewById(R.id.btn_fb_login);
        mButtonFacebookLogin.setOnClickListener(this);

        // Registered on the LoginManager singleton. On success the raw access-token string goes to
        // loginWithFb, a cancel leaves the form as it was, and an error shows a toast with the
        // exception text.
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    loginWithFb(loginResult.getAccessToken().getToken());
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                    Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
            });

        initDisclaimer();
        initLoginText();
    }

    private void initDisclaimer() {
        SpannableString disclaimerString = new SpannableString(getString(R.string.disclaimer_label));
        ClickableSpan tosSpan = new LinkSpannable("https://www.service.example/terms");
        ClickableSpan privacyPolicySpan = new LinkSpannable("https://www.service.example/privacy");

        // Offsets match the terms and privacy policy words in the disclaimer text
        disclaimerString.setSpan(tosSpan, 31, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Span ends are exclusive, so 31 to 34 covers three characters and 39 to 53 covers
        // fourteen. setSpan throws IndexOutOfBoundsException if the label string is shorter than
        // an end offset, so these numbers must change whenever the text does.
        disclaimerString.setSpan(privacyPolicySpan, 39, 53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mDisclaimerTextView = (TextView) findViewById(R.id.tv_disclaimer);
        mDisclaimerTextView.setText(disclaimerString);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        mDisclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Link span that opens its URL with an ACTION_VIEW intent and draws without the usual link
     * underline.
     */
    private class LinkSpannable extends ClickableSpan {
        private String url;

        public LinkSpannable(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the default span styling first, then removes the underline and applies the
            // btnSend color over it.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(getApplicationContext(), R.color.btnSend));
        }
    }

    private void initLoginText() {
        SpannableString loginString = new SpannableString(getString(R.string.already_have_account_log_in));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showLoginView();
            }
        };

        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);

        // The click span and the color span cover the same six characters, 22 through 27. A tap on
        // them switches back to the login panel.
        loginString.setSpan(clickableSpan, 22, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginString.setSpan(fcs, 22, 28, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mTvLogIn = (TextView) findViewById(R.id.tv_log_in);
        mTvLogIn.setText(loginString);
        mTvLogIn.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tap highlight that LinkMovementMethod would otherwise
        // draw.
        mTvLogIn.setHighlightColor(Color.TRANSPARENT);
    }

    private void login() {
        Log.d(TAG, "login");
        String email = mLoginEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        // Only non-empty input proceeds. The login button is hidden and the inputs are locked
        // until a subscriber callback restores them.
        if (validateInput(email, password)) {
            mButtonLogin.setVisibility(View.GONE);
            showProgressDialog(getString(R.string.login_process_label));
            setButtonEnabled(false);
            // The credentials task and the added GetProfileTask run in one execution, and
            // LoginSubscriber receives the resulting User values.
            mLoginTask.withCredentials(email, password)
                    .addTask(new GetProfileTask())
                    .execute(new LoginSubscriber(LoginActivity.this));
        }
    }

    /**
     * Leaves mButtonLogin alone; login hides it separately, and hideProgress or onCompleted shows
     * it again.
     */
    private void setButtonEnabled(boolean isEnable) {
        mLoginEditText.setEnabled(isEnable);
        mPasswordEditText.setEnabled(isEnable);
        mButtonFacebookLogin.setEnabled(isEnable);
    }

    /**
     * The token comes straight from the Facebook SDK, so no field validation runs here; only the
     * progress and input locking are shared with email login.
     */
    private void loginWithFb(String facebookToken) {
        showProgressDialog(getString(R.string.login_process_label));
        setButtonEnabled(false);
        mFacebookLoginTask.withParams(facebookToken)
                .addTask(new GetProfileTask())
                .execute(new FacebookLoginSubscriber(LoginActivity.this));
    }

    private void startNextActivity() {
        // finish removes this screen from the back stack before MainMenuActivity starts.
        finish();
        Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
        startActivity(intent);
    }

    private boolean validateInput(String email, String password) {
        boolean isValid;
        // Each field's error flag is set from its own emptiness, so a field filled since the last
        // attempt loses its flag. For example, email "a@b" with an empty password flags only the
        // password field, shows the notification and returns false.
        mLoginEditText.setHasError(TextUtils.isEmpty(email));
        mPasswordEditText.setHasError(TextUtils.isEmpty(password));
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(email)) {
            isValid = false;
            showTopNotification(getString(R.string.login_or_password_is_empty));
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void hideProgress() {
        // Restores what login changed, except the Facebook button; callers re-enable that with
        // setButtonEnabled.
        mButtonLogin.setVisibility(View.VISIBLE);
        hideProgressDialog();
        mLoginEditText.setEnabled(true);
        mPasswordEditText.setEnabled(true);
    }

    private class OnActionLoginListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the GO action on the password field triggers login. Returning true consumes it,
            // and any other action falls through to default handling.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                login();
                return true;
            }
            return false;
        }
    }

    /**
     * Facebook subscriber: on completion it restores the form and moves on to the main menu; on
     * error it runs the default handling and also logs out of the SDK session.
     */
    private class FacebookLoginSubscriber extends DefaultSubscriber<User> {

        public FacebookLoginSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted() {
            mButtonLogin.setVisibility(View.VISIBLE);
            hideProgressDialog();
            setButtonEnabled(true);
            startNextActivity();
        }

        @Override
        public void onError(Throwable error) {
            // The default handling runs first, then the form is restored.
            super.onError(error);
            hideProgress();
            LoginManager.getInstance().logOut();
            setButtonEnabled(true);
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            // Sets the analytics user id once per emitted user, after the default onNext.
            AnalyticsUtils.setUserId();
        }
    }


    private class LoginSubscriber extends DefaultSubscriber<User> {

        /**
         * Holds the last User delivered to onNext.
         */
        private User mUser;

        public LoginSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted() {
            AnalyticsUtils.postEvent("Sign_in", "Sign in", "Login success", 1);
            mButtonLogin.setVisibility(View.VISIBLE);
            hideProgressDialog();
            setButtonEnabled(true);
            startNextActivity();
        }

        /**
         * Field errors are matched by key against mEditTextMap, so only "email" and "password" can
         * mark a field. Errors other than NetworkError go to the default handling before the form
         * is restored.
         */
        @Override
        public void onError(Throwable error) {
            // Example: an error map with keys "email" and "code" flags the email field and shows
            // the message from UiUtils. A map with only "code" flags nothing and falls back to
            // super.onError.
            if (error instanceof NetworkError) {
                NetworkError networkError = ((NetworkError) error);
                Set<String> errorKeysSet = networkError.getError().getErrorMap().keySet();
                boolean isErrorHandled = false;
                for (String key : errorKeysSet) {
                    CustomEditText et = mEditTextMap.get(key);
                    if (et != null) {
                        et.setHasError(true);
                        isErrorHandled = true;
                    }
                }

                // Unconfirmed profile: continue with profile confirmation
                if (networkError.getResponseCode() == 403) {
                    // The confirmation screen receives the field text as read at error time, under
                    // EMAIL_KEY and PASSWORD_KEY. This check does not depend on whether any field
                    // was flagged.
                    Intent profileConfirmationActivity = new Intent(LoginActivity.this, ProfileConfirmationActivity.class);
                    profileConfirmationActivity.putExtra("EMAIL_KEY", mLoginEditText.getText().toString());
                    profileConfirmationActivity.putExtra("PASSWORD_KEY", mPasswordEditText.getText().toString());
                    startActivity(profileConfirmationActivity);
                }

                if (!isErrorHandled) {
                    super.onError(error);
                } else {
                    showTopNotification(UiUtils.getUiErrorMessage(networkError));
                }
            } else {
                super.onError(error);
            }
            // Runs on every error path, so the form is always unlocked after a failure.
            hideProgress();
            setButtonEnabled(true);
        }

        @Override
        public void onNext(User user) {
            // Stores the user and updates the analytics user id for each emitted user; navigation
            // waits for onCompleted.
            mUser = user;
            AnalyticsUtils.setUserId();
        }
    }
}
