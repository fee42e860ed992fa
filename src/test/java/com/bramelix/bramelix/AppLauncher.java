/*
 * Runs as a single Robolectric test method. It seeds the backend with an account and posts, grants
 * location access and feeds in a fixed GPS fix, then launches the first screen. It then walks from
 * screen to screen: it waits until a screen either starts another activity or shows a filled list,
 * saves a PNG of it, and builds whatever activity was started next. The walk stops at a screen
 * that starts nothing, at an intent without a component, or after ten screens.
 */
package com.bramelix.bramelix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): with the backend of stubs/ running in this JVM, it opens
 * the launcher activity under Robolectric, follows each activity the app starts, and writes a
 * picture of each screen it reaches to target/screens/. Not a test: surefire only runs it by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {

    /**
     * The seeded posts and the simulated fix use the same coordinates, so a feed filtered by
     * distance from the device includes them.
     */
    private static final double LATITUDE = 50.4501;
    private static final double LONGITUDE = 30.5234;
    /**
     * A relative path, resolved against the working directory of the JVM.
     */
    private final File mScreens = new File("target/screens");
    /**
     * Counts pictures taken; shoot uses it as a two-digit prefix so the files sort in the order
     * the screens were reached.
     */
    private int mShots;

    @Test
    public void run() throws Throwable {
        // Runs before any activity exists, so that the first feed request already finds posts.
        seedFeed();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so that no permission prompt stops the walk on a screen that needs
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        // Dated now, so that the fix is a fresh one.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        mScreens.mkdirs();
        // setup() takes the activity through create, start and resume, as a normal launch would.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The limit of ten screens ends the walk even if the screens keep starting one another in
        // a loop.
        for (int screen = 0; activity != null && screen < 10; screen++) {
            final Activity current = activity;
            // A one-element array, because the lambda cannot assign a local variable but can fill
            // an array slot.
            final Intent[] next = new Intent[1];
            try {
                // The || stops at the first true operand, so hasLoadedList is checked only while
                // no activity has been started yet. On timeout, next[0] holds the last poll's
                // result, which is null.
                waitUntil(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null || hasLoadedList(current));
            } catch (AssertionError timeout) {
                // The screen started nothing more: it is where the app rests.
            }
            // Lets running animations (tabs, pager) settle before the picture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            shoot(current);
            // An intent without a component cannot be mapped to a class to build, so the walk ends
            // there as well.
            if (next[0] == null || next[0].getComponent() == null) {
                break;
            }
            System.out.println("Starting " + next[0].getComponent().getClassName());
            // The activity is built with the intent it was started with, so its extras reach it as
            // they would on a device.
            activity = (Activity) Robolectric.buildActivity(
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        }
        System.out.println("Screens written to " + mScreens.getAbsolutePath());
    }

    /** A few posts near the launcher's location, made by an account on the backend. */
    private void seedFeed() throws Throwable {
        signIn(createAccount("Alice"));
        PostsNetworkManager posts = new PostsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
        String[] texts = {"Welcome to the neighbourhood!", "Anyone up for football in the park tonight?", "The library cafe has new cakes."};
        for (String text : texts) {
            posts.createPost(text, String.valueOf(LATITUDE), String.valueOf(LONGITUDE), "regular", "overall", "common",
                    "public_comments", 50, null, false, null);
        }
        ApplicationState.getCurrentSession().removeSession();
    }

    /**
     * Counts as loaded only once a visible list shows at least one item, which means the posts
     * have arrived.
     */
    private static boolean hasLoadedList(Activity activity) {
        return findList(activity.getWindow().getDecorView()) != null;
    }

    /**
     * Searches depth first and returns the first RecyclerView that is shown, has an adapter and
     * holds at least one item. A hidden list, an empty list or a list without an adapter is
     * skipped, and its children are still searched.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void shoot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1, because Bitmap.createBitmap throws for a width or height of 0,
        // which a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third picture, taken of MainMenuActivity, is saved as
        // 03-MainMenuActivity.png.
        File file = new File(mScreens, String.format("%02d-%s.png", ++mShots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getPath());
    }
}
