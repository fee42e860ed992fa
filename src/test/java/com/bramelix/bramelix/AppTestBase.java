package com.bramelix.bramelix;

import android.os.Looper;

import com.bramelix.backend.BackendServer;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.api.manager.SessionNetworkManager;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one local backend (stubs/server) per test JVM, the app's endpoint
 * pointed at it, and helpers to wait for background tasks and to make accounts on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer sServer;

    static {
        try {
            sServer = BackendServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("bramelix.api.endpoint", "http://127.0.0.1:" + sServer.getPort());
    }

    private static int sAccounts;

    /** Screens other tests left open would take this test's events (the first to hear a sticky one removes it). */
    @Before
    public void dropOtherTestsSubscribers() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** Closes the app's database, so that the next test starts from an empty one. */
    @After
    public void releaseDatabase() {
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    /** Runs the main looper until the condition holds: tasks run on their own threads. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** A new confirmed account on the server; returns its email (the password is "password1"). */
    protected static String createAccount(String nickname) throws Throwable {
        String email = nickname.toLowerCase() + (++sAccounts) + "@mail.example";
        ProfileNetworkManager profile = new ProfileNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
        profile.registerNewProfile(email, "password1", "password1", "1990-01-01", "male", nickname + sAccounts);
        profile.confirmProfile(email, sServer.getLastCode(email));
        return email;
    }

    /** Signs the app in as the account, as LoginActivity's tasks do. */
    protected static SessionToken signIn(String email) throws Throwable {
        SessionToken token = new SessionNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()))
                .login(email, "password1");
        ApplicationState.getCurrentSession().setSessionToken(token);
        ApplicationState.getCurrentSession().setUserId(
                new ProfileNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext())).getProfile().getId());
        return token;
    }
}
