package com.bramelix.bramelix.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.bramelix.bramelix.ui.activity.LoginActivityTest.clickDialog;
import static com.bramelix.bramelix.ui.activity.LoginActivityTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuActivityTest extends AppTestBase {

    /** Waits until the activity starts the screen of this class, skipping other starts. */
    static Intent waitForStart(android.app.Activity activity, Class<?> screen) {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the drawer entry that reads this text, as a tap on it does. */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private MainMenuActivity logOut() {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        if (!clickText(activity.getWindow().getDecorView(), activity.getString(R.string.settings_menu_logout))) {
            fail("no log out entry");
        }
        waitForStart(activity, LoginActivity.class);
        assertFalse(ApplicationState.getCurrentSession().isAuthorized());
        return activity;
    }

    @Test
    public void logoutClearsSessionAndDataAndOpensLogin() throws Throwable {
        SessionToken token = signIn(createAccount("Logout"));
        int userId = ApplicationState.getCurrentSession().getUserId();
        MainMenuActivity activity = logOut();
        assertNull(new UserDBManager(activity).getUser(userId));
        ApplicationState.getCurrentSession().setSessionToken(token);
        try {
            new ProfileNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(activity)).getProfile();
            fail("the server still takes the old session");
        } catch (NetworkError e) {
            assertEquals(401, e.getResponseCode());
        }
    }

    @Test
    public void logoutOpensLoginWhenServerIsUnreachable() {
        System.setProperty("bramelix.api.endpoint", "http://127.0.0.1:1");
        try {
            ApplicationState.getCurrentSession().setSessionToken(new Gson().fromJson("{\"token\":\"t\"}", SessionToken.class));
            logOut();
        } finally {
            System.setProperty("bramelix.api.endpoint", "http://127.0.0.1:" + sServer.getPort());
        }
    }

    @Test
    public void guestDialogButtonsGoWhereTheySay() {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        activity.findViewById(R.id.fab_create_new_post).performClick();
        assertEquals(activity.getString(R.string.to_access_you_must_register), dialogText(activity));
        clickDialog(activity, R.id.btn_ok);
        Intent register = waitForStart(activity, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, register).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_sign_up).getVisibility());

        activity.findViewById(R.id.fab_create_new_post).performClick();
        clickDialog(activity, R.id.btn_cancel);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.fab_create_new_post).performClick();
        clickDialog(activity, R.id.btn_neutral);
        assertFalse(waitForStart(activity, LoginActivity.class).hasExtra(LoginActivity.SHOW_REGISTRATION));
    }

    @Test
    public void unauthorizedAnswerSignsOutToLogin() throws Throwable {
        signIn(createAccount("Revoked"));
        new com.bramelix.bramelix.api.manager.SessionNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext())).logout();
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        waitForStart(activity, LoginActivity.class);
        assertFalse(ApplicationState.getCurrentSession().isAuthorized());
        assertTrue(activity.isFinishing());
    }
}
