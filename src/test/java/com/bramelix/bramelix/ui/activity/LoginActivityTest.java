package com.bramelix.bramelix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    static Intent nextStarted(android.app.Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String banner(android.app.Activity activity) {
        TextView tv = activity.findViewById(R.id.tv_notification_message);
        return tv == null ? null : tv.getText().toString();
    }

    /** The message of the alert or question dialog on top of the activity, or null. */
    static String dialogText(FragmentActivity activity) {
        NewMessageDialog dialog = dialog(activity);
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.tv_message)).getText().toString();
    }

    static NewMessageDialog dialog(FragmentActivity activity) {
        NewMessageDialog shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewMessageDialog && fragment.getView() != null) {
                shown = (NewMessageDialog) fragment;
            }
        }
        return shown;
    }

    static void clickDialog(FragmentActivity activity, int buttonId) {
        dialog(activity).getView().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.et_login)).setText(email);
        ((TextView) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginOpensMainMenuWithProfileStored() throws Throwable {
        String email = createAccount("Login");
        LoginActivity activity = login(email, "password1");
        assertEquals(MainMenuActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        int userId = ApplicationState.getCurrentSession().getUserId();
        assertEquals(email, new UserDBManager(activity).getUser(userId).getEmail());
    }

    @Test
    public void loginChecksFieldsAndServerErrors() throws Throwable {
        LoginActivity activity = login("", "x");
        assertEquals(activity.getString(R.string.login_or_password_is_empty), banner(activity));

        String email = createAccount("Wrong");
        activity = login(email, "wrongpass");
        final LoginActivity a = activity;
        waitUntil(() -> a.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE && banner(a) != null);
        assertEquals("Password is incorrect", banner(activity));
    }
    /** Taps the Facebook button and answers the Facebook screen with a success (token) or an error. */
    private LoginActivity facebookLogin(String token) throws Exception {
        // The SDK's login logging binds the ad-id service, which Robolectric would answer with a null binder.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_fb_login).performClick();
        ShadowActivity.IntentForResult fbScreen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        Class<?> request = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> newRequest = request.getDeclaredConstructor(LoginBehavior.class, Set.class, DefaultAudience.class, String.class, String.class);
        Class<?> code = Class.forName("com.facebook.login.LoginClient$Result$Code");
        Constructor<?> newResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredConstructor(request, code, AccessToken.class, String.class, String.class);
        newRequest.setAccessible(true);
        newResult.setAccessible(true);
        Object result = newResult.newInstance(newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, Collections.singleton("email"), DefaultAudience.FRIENDS, "app", "auth"),
                Enum.valueOf((Class) code, token == null ? "ERROR" : "SUCCESS"),
                token == null ? null : new AccessToken(token, "app", "fbuser", Collections.singleton("email"), null, null, null, null), "denied", null);
        shadowOf(activity).receiveResult(fbScreen.intent, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result));
        return activity;
    }

    @Test
    public void facebookLoginOpensMainMenu() throws Exception {
        LoginActivity activity = facebookLogin("fb-token-1");
        assertEquals(MainMenuActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(ApplicationState.getCurrentSession().isAuthorized());
        assertTrue(ApplicationState.isFromFb());
    }

    @Test
    public void facebookErrorsShowToastOrLogOutOfFacebook() throws Exception {
        System.setProperty("bramelix.api.endpoint", "http://127.0.0.1:1");
        try {
            facebookLogin(null);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("denied"));
            LoginActivity activity = facebookLogin("fb-token-2");
            waitUntil(() -> activity.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
            assertNull(AccessToken.getCurrentAccessToken());
            assertTrue(dialogText(activity).endsWith(activity.getString(R.string.default_error_message)));
        } finally {
            System.setProperty("bramelix.api.endpoint", "http://127.0.0.1:" + sServer.getPort());
        }
    }
}
