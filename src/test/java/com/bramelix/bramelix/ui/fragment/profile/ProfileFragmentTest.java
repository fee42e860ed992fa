/*
 * Tests the user's own profile as shown inside MainMenuActivity, and offers ownProfile to other
 * tests as a shared way to reach it. ownProfile signs in and opens the main menu. It clicks the
 * parent of the drawer's name view and waits until the posts list and the header nickname exist.
 * It then clears any activities started for result, so later checks of started activities see only
 * what the test itself triggers. The tests cover three things: the edit menu leads to
 * SettingsActivity, a picked and cropped avatar reaches the server and then the local database,
 * and the anonymous-post countdown keeps running when the list reloads.
 */
package com.bramelix.bramelix.ui.fragment.profile;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.bramelix.bramelix.ui.activity.CropActivityTest.*;
import static com.bramelix.bramelix.ui.activity.ConnectionsActivityTest.row;
import static com.bramelix.bramelix.ui.activity.ProfileActivityTest.choose;
import static com.bramelix.bramelix.ui.activity.ProfileActivityTest.header;
import static com.bramelix.bramelix.ui.fragment.NewDashboardFragmentTest.api;
import static com.bramelix.bramelix.ui.fragment.NewDashboardFragmentTest.popupList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends ScreenTestBase {

    /** Signs a new account in and opens its profile from the drawer's header. */
    static MainMenuActivity ownProfile() throws Throwable {
        // The account is named "Ann" because the overload below waits for names that start with
        // that prefix.
        return ownProfile(createAccount("Ann"));
    }

    /**
     * Precondition: the account's name must start with "Ann". Both waits below match that prefix,
     * so with any other name they would never be met.
     */
    static MainMenuActivity ownProfile(String email) throws Throwable {
        signIn(email);
        MainMenuActivity activity = open(MainMenuActivity.class, new Intent());
        TextView name = (TextView) activity.findViewById(R.id.tv_name);
        waitUntil(() -> name.getText().toString().startsWith("Ann"));
        ((View) name.getParent()).performClick();
        // rv_posts is null until the profile replaces the drawer's content. The nickname check
        // makes sure the header is bound to this user before any test uses it.
        waitUntil(() -> activity.findViewById(R.id.rv_posts) != null && header(activity, R.id.tv_nickname) != null
                && ((TextView) header(activity, R.id.tv_nickname)).getText().toString().startsWith("Ann"));
        // The loop drains every queued activity started for result, so any later lookup in a test
        // sees only what that test starts.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drops the feed's location permission request
        }
        return activity;
    }

    @Test
    public void drawerHeaderOpensOwnProfileWhoseEditOpensSettings() throws Throwable {
        MainMenuActivity activity = ownProfile();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_edit, 0);
        follow(activity, SettingsActivity.class);
    }

    @Test
    public void avatarIsChosenCroppedAndUploaded() throws Throwable {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainMenuActivity activity = ownProfile();
        header(activity, R.id.iv_user_photo).performClick();
        // choose and pick are helpers from ProfileActivityTest and CropActivityTest, and they feed
        // the PNG named me.png in as the chosen image.
        choose(1);
        pick(activity, image("me.png", Bitmap.CompressFormat.PNG));
        // The first wait shows the server has an uploaded URL. The second shows that the local
        // user, read through UserDBManager for the session's user id, was updated to the same
        // original URL.
        waitUntil(() -> serverUser().getAvatar().getOriginal().contains("/uploads/"));
        UserDBManager users = new UserDBManager(activity);
        waitUntil(() -> serverUser().getAvatar().getOriginal().equals(
                users.getUser(ApplicationState.getCurrentSession().getUserId()).getAvatar().getOriginal()));
    }

    @Test
    public void anonCountdownGoesOnWhenTheListIsReloaded() throws Throwable {
        String me = createAccount("Ann");
        signIn(me);
        for (String text : new String[]{"one", "two", "three"}) {
            // All three posts are created through the API before the profile opens, so the list
            // and the header timer already reflect them on first load.
            api().createPost(text, "32.0", "20.0", "anonymous", "overall", "common", "public_comments", 25, null, false, null);
        }
        MainMenuActivity activity = ownProfile(me);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_posts);
        String in = str(R.string.anon_posts_in);
        // header() lays the list out, so it comes before each look at the rows.
        waitUntil(() -> ((TextView) header(activity, R.id.tv_anon_timer)).getText().toString().startsWith(in + " 23:") && shows(list, "three"));
        // This moves the main looper's clock one hour forward. The countdown should drop from 23:
        // to 22: and keep that value after the list reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // Deleting a post reloads the list, which binds the header again.
        row(list, 1).findViewById(R.id.ib_more).performClick();
        // Item 0 of the post's popup menu is delete, which the confirm dialog below then accepts.
        shadowOf(popupList()).performItemClick(0);
        clickOk(str(R.string.delete_post_question));
        // Three of the posts existed before the deletion, and 3 items remain afterwards. So the
        // reloaded adapter holds one post fewer, with the header counted among its items.
        waitUntil(() -> header(activity, R.id.tv_anon_timer) != null && list.getAdapter().getItemCount() == 3);
        // This gives waitUntil one more pass, so queued work can run before the timer text is
        // read.
        waitUntil(() -> true);
        String timer = ((TextView) header(activity, R.id.tv_anon_timer)).getText().toString();
        // The real timer text is passed as the failure message. 22: means the hour that passed was
        // kept rather than restarted at 23.
        assertTrue(timer, timer.startsWith(in + " 22:"));
    }
}
