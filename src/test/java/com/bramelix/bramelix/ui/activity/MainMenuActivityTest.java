/*
 * Tests of the main menu cover logging out, the guest dialog behind the create-post button, and
 * the way the screen handles a session the server no longer accepts. They reuse the screen helpers
 * from `LoginActivityTest`. Screens are driven through taps, and the outcome is read from started
 * intents, session state and the server's answers. Tests that change the API endpoint restore it
 * in a finally block.
 */
package com.bramelix.bramelix.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.SessionNetworkManager;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;

import static com.bramelix.bramelix.ui.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuActivityTest extends AppTestBase {

    private static MainMenuActivity logOut() {
        MainMenuActivity activity = open(MainMenuActivity.class);
        // Logout is picked as a navigation item; the screen must open login first, and the local
        // data is cleared afterwards.
        activity.navigateTo(R.id.menu_logout);
        started(activity, LoginActivity.class);
        // The task clears the local data on its own thread after it reports.
        waitUntil(() -> !ApplicationState.getCurrentSession().isAuthorized());
        return activity;
    }

    @Test
    public void logoutClearsSessionAndDataAndOpensLogin() throws Throwable {
        // The old token is kept so the test can check afterwards that the server has dropped that
        // session.
        SessionToken token = signIn(createAccount("Logout"));
        int userId = ApplicationState.getCurrentSession().getUserId();
        MainMenuActivity activity = logOut();
        waitUntil(() -> new UserDBManager(activity).getUser(userId) == null);
        try {
            // The old token is sent in the `Token token="..."` header form; a live session would
            // answer normally, so the test expects a 401 error.
            ApplicationState.getApiManager().getProfileApiService().getProfile("Token token=\"" + token.getToken() + "\"");
            fail("the server still takes the old session");
        } catch (RetrofitError e) {
            assertEquals(401, e.getResponse().getStatus());
        }
    }

    @Test
    public void logoutOpensLoginWhenServerIsUnreachable() {
        endpoint("http://127.0.0.1:1");
        try {
            // A session holding the token "t" gives logout something to send; with the server
            // unreachable, logout must still clear the session and open login.
            ApplicationState.getCurrentSession().setSessionToken(new Gson().fromJson("{\"token\":\"t\"}", SessionToken.class));
            logOut();
        } finally {
            endpoint(null);
        }
    }

    @Test
    public void guestDialogButtonsGoWhereTheySay() {
        // No one is signed in, so the create-post button shows the guest dialog asking the user to
        // register.
        MainMenuActivity activity = open(MainMenuActivity.class);
        View createPost = activity.findViewById(R.id.fab_create_new_post);
        createPost.performClick();
        assertEquals(activity.getString(R.string.to_access_you_must_register), dialogText(activity));
        clickDialog(activity, R.id.btn_ok);
        // OK starts login with an intent that opens the sign-up section; opening login with that
        // same intent shows it.
        LoginActivity login = open(LoginActivity.class, started(activity, LoginActivity.class));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_sign_up).getVisibility());

        createPost.performClick();
        clickDialog(activity, R.id.btn_cancel);
        // Cancel only closes the dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        createPost.performClick();
        clickDialog(activity, R.id.btn_neutral);
        // The neutral button opens login without the registration extra.
        assertFalse(started(activity, LoginActivity.class).hasExtra(LoginActivity.SHOW_REGISTRATION));
    }

    @Test
    public void unauthorizedFeedAnswerSignsOutToLogin() throws Throwable {
        signIn(createAccount("Revoked"));
        // Logging out through the network manager ends the session on the server while the app's
        // local session still holds its token.
        new SessionNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext())).logout();
        Application app = RuntimeEnvironment.getApplication();
        // Location permission, high-accuracy mode and a fresh GPS fix give the screen a location,
        // so it requests the feed and receives the server's unauthorized answer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        MainMenuActivity activity = open(MainMenuActivity.class);
        started(activity, LoginActivity.class);
        // That answer signs the user out, opens login and finishes the main menu.
        assertFalse(ApplicationState.getCurrentSession().isAuthorized());
        assertTrue(activity.isFinishing());
    }
}
