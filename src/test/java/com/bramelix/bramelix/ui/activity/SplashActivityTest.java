/*
 * Starts SplashActivity under different conditions and checks the screen it starts next. A guest
 * start, a signed-in start, a deep link and a pause during the wait each lead to the main menu,
 * and an expired session leads to login. An older server version and a missing network each show a
 * two-button dialog. One test redirects the API to a local HTTP server and one removes the active
 * network, and each restores what it changed before it ends.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.SessionNetworkManager;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import static com.bramelix.bramelix.ui.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    private static SplashActivity splash() {
        return open(SplashActivity.class);
    }

    @Test
    public void guestStartOpensMainMenuAfterVersionCheck() {
        started(splash(), MainMenuActivity.class);
    }

    @Test
    public void guestStartStillOpensMainMenuAfterAPauseDuringTheWait() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Busy-waits one second of wall-clock time so the pause and resume land while the splash
        // is already waiting.
        long waited = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > waited);
        splash.pause().resume();
        started(splash.get(), MainMenuActivity.class);
    }

    @Test
    public void signedInStartLoadsProfileThenOpensMainMenu() throws Throwable {
        String email = createAccount("Splash");
        signIn(email);
        // Clearing the stored user id to 0 makes the splash load the profile itself; the assertion
        // then looks up the user by the id the splash set and compares the email.
        ApplicationState.getCurrentSession().setUserId(0);
        SplashActivity splash = splash();
        started(splash, MainMenuActivity.class);
        assertEquals(email, new UserDBManager(splash).getUser(ApplicationState.getCurrentSession().getUserId()).getEmail());
    }

    @Test
    public void linkOpensSplashThenMainMenu() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bramelix://post?id=1")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = ApplicationState.getContext().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        started(open(SplashActivity.class, link), MainMenuActivity.class);
    }

    @Test
    public void expiredSessionAtStartOpensLogin() throws Throwable {
        signIn(createAccount("Expired"));
        // Logging out on the server invalidates the token the app still holds, so the splash's
        // start-up call fails, the session ends unauthorized and login opens.
        new SessionNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext())).logout();
        started(splash(), LoginActivity.class);
        assertFalse(ApplicationState.getCurrentSession().isAuthorized());
    }

    @Test
    public void outdatedVersionAsksToCloseOrContinue() throws Exception {
        // Port 0 lets the system choose a free loopback port; the /version handler always answers
        // version_number 2, which makes the splash show its outdated-version message.
        HttpServer old = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        old.createContext("/version", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"version_number\":2}".getBytes());
            exchange.close();
        });
        old.start();
        // The finally block resets the endpoint to null and stops the server, so later tests reach
        // the usual API.
        endpoint("http://127.0.0.1:" + old.getAddress().getPort());
        try {
            SplashActivity continued = splash();
            waitUntil(() -> continued.getString(R.string.oudated_version_message).equals(dialogText(continued)));
            // On this dialog Cancel continues to the main menu, while OK on a second splash
            // finishes the activity.
            clickDialog(continued, R.id.btn_cancel);
            started(continued, MainMenuActivity.class);

            SplashActivity closed = splash();
            // The second splash only waits for any dialog text, since the message was already
            // checked on the first.
            waitUntil(() -> dialogText(closed) != null);
            clickDialog(closed, R.id.btn_ok);
            assertTrue(closed.isFinishing());
        } finally {
            endpoint(null);
            old.stop(0);
        }
    }

    @Test
    public void noNetworkAsksToContinueOrQuit() {
        // With no active network the dialog text is the two strings joined with no separator; here
        // OK continues and Cancel finishes, the reverse of the version dialog.
        shadowOf((ConnectivityManager) ApplicationState.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity continued = splash();
        assertEquals(continued.getString(R.string.please_check_your_internet_connection) + continued.getString(R.string.splash_no_connection_question),
                dialogText(continued));
        clickDialog(continued, R.id.btn_ok);
        started(continued, MainMenuActivity.class);

        SplashActivity closed = splash();
        clickDialog(closed, R.id.btn_cancel);
        assertTrue(closed.isFinishing());
    }
}
