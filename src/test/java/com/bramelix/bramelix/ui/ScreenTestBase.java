package com.bramelix.bramelix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.api.manager.SessionNetworkManager;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.gcm.BramelixGcmListenerService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Follows started screens, reads dialogs and banners. */
public abstract class ScreenTestBase extends AppTestBase {

    private static final List<ActivityController<?>> sOpened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : sOpened) {
            screen.pause().stop().destroy();
        }
        sOpened.clear();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent.setClass(ApplicationState.getContext(), type)).setup();
        sOpened.add(screen);
        return screen.get();
    }

    /**
     * Sends a push as Play services does: one broadcast to the app's package with the message as
     * extras. Robolectric runs no service that is started, so the listener service the broadcast
     * starts is run here.
     */
    protected static void push(String... pairs) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(ApplicationState.getContext().getPackageName());
        for (int i = 0; i < pairs.length; i += 2) {
            push.putExtra(pairs[i], pairs[i + 1]);
        }
        ApplicationState.getContext().sendBroadcast(push.putExtra("from", "sender"));
        waitUntil(() -> true);
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (BramelixGcmListenerService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(BramelixGcmListenerService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** Waits for the next screen the activity starts, checks its class and starts it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        final Intent[] next = new Intent[1];
        // Intents with no component (system screens such as the permission request) are passed over.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return open(type, next[0]);
    }

    /** Waits until a dialog of this test's screens shows the message. */
    protected static Dialog waitDialog(String message) {
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                Context owner = dialog.getContext();
                while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                for (ActivityController<?> screen : sOpened) {
                    if (dialog.isShowing() && screen.get() == owner && shows(dialog.getWindow().getDecorView(), message)) {
                        found[0] = dialog;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void clickOk(String message) {
        waitDialog(message).findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> true);
    }

    /** Waits until the screen shows a text view with the text (a top notification or a field). */
    protected static void waitText(Activity activity, String text) {
        waitUntil(() -> shows(activity.getWindow().getDecorView(), text));
    }

    protected static boolean shows(View view, String text) {
        boolean shown = view instanceof TextView && text.equals(((TextView) view).getText().toString());
        for (int i = 0; !shown && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return shown;
    }

    protected static String str(int id) {
        return ApplicationState.getContext().getString(id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The signed-in user as the server holds it. */
    protected static User serverUser() {
        try {
            return new ProfileNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext())).getProfile();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in with Facebook as FacebookLoginTask and LoginActivity do: a new account without nickname or gender. */
    protected static void signInWithFacebook(String accessToken) throws Throwable {
        ApplicationState.getCurrentSession().setSessionToken(new SessionNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(ApplicationState.getContext())).loginWithFb(accessToken));
        ApplicationState.getSharedPreferences().edit().putBoolean("com.mlsdev.bramelix.is_from_fb", true).commit();
        ApplicationState.getCurrentSession().setUserId(serverUser().getId());
    }
}
