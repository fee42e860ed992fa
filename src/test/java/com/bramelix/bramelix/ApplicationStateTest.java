/*
 * Runs the session code against the local backend. The tests cover a login that survives a
 * re-initialisation of ApplicationState, a failed login whose error body turns into a field
 * message, and an unauthorized answer on an open screen that clears the session and the cache and
 * sends the user to the login screen.
 */
package com.bramelix.bramelix;

import android.content.Intent;

import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.profile.GetProfileTask;
import com.bramelix.bramelix.task.profile.LoginTask;
import com.bramelix.bramelix.ui.activity.EditProfileActivity;
import com.bramelix.bramelix.ui.activity.LoginActivity;
import com.bramelix.bramelix.utils.UiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplicationStateTest extends AppTestBase {

    /**
     * Runs the login task chained with the profile task, and collects into one list, in order,
     * each item emitted, the string "done" on completion and the Throwable on failure.
     */
    private static List<Object> login(String email, String password) {
        final List<Object> out = new ArrayList<>();
        new LoginTask().withCredentials(email, password).addTask(new GetProfileTask()).execute(new Subscriber<Object>() {
            public void onNext(Object o) { out.add(o); }
            public void onCompleted() { out.add("done"); }
            public void onError(Throwable e) { out.add(e); }
        });
        // Waits until the last collected item is not a User: on success that is the "done" marker
        // after the profile, and on failure it is the error.
        waitUntil(() -> out.size() > 0 && !(out.get(out.size() - 1) instanceof User));
        return out;
    }

    @Test
    public void loginKeepsSessionAcrossRestartAndSignsLaterCalls() throws Throwable {
        String email = createAccount("Keeper");
        List<Object> result = login(email, "password1");
        User user = (User) result.get(0);
        ApplicationState.Session session = ApplicationState.getCurrentSession();
        assertEquals(user.getId(), session.getUserId());
        String token = session.getSessionToken().getToken();

        // Put into the cache before the re-init, so the assertion below shows that init keeps
        // cached values.
        ApplicationState.getCache().put("feed", 42L);
        // Calling init again stands in for an app restart: the session that follows must be read
        // back from what the login stored.
        ApplicationState.init(RuntimeEnvironment.getApplication());
        session = ApplicationState.getCurrentSession();
        assertTrue(session.isAuthorized());
        assertEquals(token, session.getSessionToken().getToken());
        assertEquals(user.getId(), session.getUserId());
        assertEquals(42L, ApplicationState.getCache().get("feed"));
        // The server answers the authenticated call only for the header Token token="<token>".
        assertEquals(email, new ProfileNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(ApplicationState.getContext())).getProfile().getEmail());
    }

    @Test
    public void errorBodyBecomesFieldMessages() throws Throwable {
        String email = createAccount("Typo");
        // With a wrong password the chain fails before any profile is emitted, so the first item
        // is the error.
        NetworkError error = (NetworkError) login(email, "wrong-password").get(0);
        assertEquals(422, error.getResponseCode());
        assertEquals("Password is incorrect", UiUtils.getUiErrorMessage(error));
        assertFalse(ApplicationState.getCurrentSession().isAuthorized());
    }

    @Test
    public void unauthorizedAnswerRemovesSessionAndOpensLogin() throws Throwable {
        signIn(createAccount("Stale"));
        // Replaces the valid token with a freshly constructed SessionToken, so the next signed
        // call the screen makes is answered as unauthorized.
        SessionToken stale = new SessionToken();
        ApplicationState.getCurrentSession().setSessionToken(stale);
        ApplicationState.getCache().put("feed", 42L);
        // Opens the notification settings page of the profile editor, whose start-up call is what
        // receives the unauthorized answer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)
                .putExtra(EditProfileActivity.EDIT_PROFILE_KEY, EditProfileActivity.NOTIFICATION_SETTINGS);
        final EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        final Intent[] next = new Intent[1];
        // Polls until the screen starts another activity, which must be the login screen.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(ApplicationState.getCurrentSession().isAuthorized());
        assertEquals(0, ApplicationState.getCurrentSession().getUserId());
        // Reads as 0 after the unauthorized answer, so the cache was emptied along with the
        // session.
        assertEquals(0L, ApplicationState.getCache().get("feed"));
        assertTrue(activity.isFinishing());
    }
}
