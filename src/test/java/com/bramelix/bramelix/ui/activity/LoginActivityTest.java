/*
 * Robolectric tests drive the login screen against the test server `sServer`, and they also supply
 * the shared screen helpers that the other activity tests import statically. A test opens a screen
 * with `open` and fills fields with `type`. It then taps a button and reads the outcome through
 * `banner`, `dialogText` or `started`, polling with `waitUntil` whenever the answer depends on a
 * server round trip. `endpoint` changes a system property that only the next API client reads, so
 * each test that changes it restores it in a finally block. Facebook sign-in is simulated by
 * building the SDK's login result by reflection and feeding it back as the answer to the Facebook
 * screen.
 */
package com.bramelix.bramelix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.ui.dialog.NewMessageDialog;
import com.facebook.AccessToken;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /** Waits until the activity starts a screen of this class, passing over other starts. */
    static Intent started(Activity activity, Class<?> screen) {
        // A one-element array lets the lambda store the match, since a lambda can only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Each poll drains the whole queue of started intents, so non-matching starts are
            // thrown away and later `started` calls will not see them; if several match, the last
            // one is kept.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Activity> T open(Class<T> screen, Intent... intent) {
        // Only the first intent is used, and none means Robolectric's default launch intent.
        // `setup()` runs the activity through its start-up lifecycle so its views exist before a
        // test touches them.
        return Robolectric.buildActivity(screen, intent.length > 0 ? intent[0] : null).setup().get();
    }

    /** Points the app's next API client at this address; null points it back at the test server. */
    static void endpoint(String url) {
        System.setProperty("bramelix.api.endpoint", url != null ? url : "http://127.0.0.1:" + sServer.getPort());
    }

    static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    static String banner(Activity activity) {
        TextView message = activity.findViewById(R.id.tv_notification_message);
        // Null when the current layout has no notification view, so callers can compare with
        // `assertEquals` without a null check.
        return message == null ? null : message.getText().toString();
    }

    /** The text of the alert or question dialog on top of the activity, or null. */
    static String dialogText(FragmentActivity activity) {
        View dialog = dialog(activity);
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    private static View dialog(FragmentActivity activity) {
        // Idling the main looper first commits pending fragment transactions, so a dialog shown
        // just before this call is already in the fragment list.
        shadowOf(Looper.getMainLooper()).idle();
        View shown = null;
        // Only `NewMessageDialog` fragments that have a view count, and if several do, the last
        // one in the list is returned.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewMessageDialog && fragment.getView() != null) {
                shown = fragment.getView();
            }
        }
        return shown;
    }

    static void clickDialog(FragmentActivity activity, int button) {
        // A dialog must be on screen: otherwise `dialog` returns null and this line throws.
        dialog(activity).findViewById(button).performClick();
        // Idling again runs whatever the button click posted, such as starting the next activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginActivity login(String email, String password) {
        LoginActivity activity = open(LoginActivity.class);
        type(activity, R.id.et_login, email);
        type(activity, R.id.et_password, password);
        // Returns right after the tap without waiting, so callers check local validation at once
        // and poll for server answers.
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginOpensMainMenuWithProfileStored() throws Throwable {
        String email = createAccount("Login");
        LoginActivity activity = login(email, "password1");
        // `started` blocks until the main menu is launched; by then the profile is stored in the
        // local database under the session's user id.
        started(activity, MainMenuActivity.class);
        assertEquals(email, new UserDBManager(activity).getUser(ApplicationState.getCurrentSession().getUserId()).getEmail());
    }

    @Test
    public void emptyFieldOrWrongPasswordIsShown() throws Throwable {
        LoginActivity empty = login("", "x");
        // The empty-field check happens before any network call, so the banner can be read at
        // once; the wrong password needs the server and is polled.
        assertEquals(empty.getString(R.string.login_or_password_is_empty), banner(empty));
        LoginActivity wrong = login(createAccount("Wrong"), "wrongpass");
        waitUntil(() -> "Password is incorrect".equals(banner(wrong)));
    }

    @Test
    public void unconfirmedAccountGoesToConfirmationAndLockedOneToSupport() throws Throwable {
        // `confirmationFor` registers this address without confirming it, so logging in with it
        // leads to the confirmation screen carrying the email extra.
        ProfileConfirmationActivityTest.confirmationFor("unconfirmed@mail.example");
        Intent confirm = started(login("unconfirmed@mail.example", "password1"), ProfileConfirmationActivity.class);
        assertEquals("unconfirmed@mail.example", confirm.getStringExtra(ProfileConfirmationActivity.EMAIL_KEY));

        String email = createAccount("Locked");
        // The server flags the account as locked; login then shows a dialog whose OK button leads
        // to support.
        sServer.setLocked(email, true);
        LoginActivity locked = login(email, "password1");
        waitUntil(() -> "Account is locked by the moderators, please contact support".equals(dialogText(locked)));
        clickDialog(locked, R.id.btn_ok);
        started(locked, SupportActivity.class);
    }

    @Test
    public void disclaimerLinksOpenTermsAndPrivacyInBrowser() {
        LoginActivity activity = open(LoginActivity.class);
        TextView disclaimer = activity.findViewById(R.id.tv_disclaimer);
        Spanned text = (Spanned) disclaimer.getText();
        String opened = "";
        // Each link is clicked in the order `getSpans` returns it, and its text and the opened URI
        // are appended, so the expected string also checks that ToS comes before Privacy Policy.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(disclaimer);
            opened += text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + " " + shadowOf(activity).getNextStartedActivity().toUri(0) + "\n";
        }
        assertEquals("ToS https://www.service.example/terms\n"
                + "Privacy Policy https://www.service.example/privacy\n", opened);
    }

    /** Taps the Facebook button and answers the Facebook screen with this token, or with an error. */
    private static LoginActivity facebookLogin(String token) throws Exception {
        // The SDK's login logging binds the ad-id service, which Robolectric would answer with a null binder.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The Facebook button starts the SDK's screen for a result, which is captured here so its
        // answer can be delivered to the activity.
        LoginActivity activity = open(LoginActivity.class);
        activity.findViewById(R.id.btn_fb_login).performClick();
        ShadowActivity.IntentForResult facebookScreen = shadowOf(activity).getNextStartedActivityForResult();
        // One plain started intent is also taken off the queue, so later `started` polls do not
        // see it.
        shadowOf(activity).getNextStartedActivity();
        // `LoginClient.Request` and `LoginClient.Result` are built by reflection, and
        // `setAccessible` lets the test call their constructors whatever their access.
        String client = "com.facebook.login.LoginClient$";
        Class<?> request = Class.forName(client + "Request");
        Class code = Class.forName(client + "Result$Code");
        Constructor<?> newRequest = request.getDeclaredConstructor(LoginBehavior.class, Set.class, DefaultAudience.class, String.class, String.class);
        Constructor<?> newResult = Class.forName(client + "Result").getDeclaredConstructor(request, code, AccessToken.class, String.class, String.class);
        newRequest.setAccessible(true);
        newResult.setAccessible(true);
        Set<String> email = Collections.singleton("email");
        // A null token gives an `ERROR` result with no access token; any other gives `SUCCESS`
        // with a token for app "app" and user "fb" holding the email permission. The message
        // "denied" is passed in both cases.
        Object result = newResult.newInstance(newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, email, DefaultAudience.FRIENDS, "app", "auth"),
                Enum.valueOf(code, token == null ? "ERROR" : "SUCCESS"),
                token == null ? null : new AccessToken(token, "app", "fb", email, null, null, null, null), "denied", null);
        // The result goes back under the extra key the SDK's login fragment reads, with
        // `RESULT_OK` as the code of the Facebook screen.
        shadowOf(activity).receiveResult(facebookScreen.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result));
        return activity;
    }

    @Test
    public void facebookLoginOpensMainMenu() throws Exception {
        // The test server accepts the Facebook token, so the session becomes authorized and the
        // app records that the login came from Facebook.
        started(facebookLogin("fb-token-1"), MainMenuActivity.class);
        assertTrue(ApplicationState.getCurrentSession().isAuthorized());
        assertTrue(ApplicationState.isFromFb());
    }

    @Test
    public void facebookErrorsShowToastOrLogOutOfFacebook() throws Exception {
        // The API is pointed at loopback port 1, so the app's server calls in this test are
        // expected to fail.
        endpoint("http://127.0.0.1:1");
        try {
            facebookLogin(null);
            // For an `ERROR` result, the toast shows the result's message, "denied".
            assertTrue(ShadowToast.getTextOfLatestToast().contains("denied"));
            LoginActivity activity = facebookLogin("fb-token-2");
            // A valid Facebook token with no reachable server should log the user out of Facebook
            // again (the SDK's current token turns null), bring back the login button and show the
            // default error text.
            waitUntil(() -> AccessToken.getCurrentAccessToken() == null);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
            assertTrue(dialogText(activity).endsWith(activity.getString(R.string.default_error_message)));
        } finally {
            // Restoring the endpoint in finally keeps later tests on the test server even if an
            // assertion fails.
            endpoint(null);
        }
    }
}
