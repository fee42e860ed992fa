/*
 * Robolectric tests of the notifications screen, seeded by seedAndStart with three actions by Bob
 * on Ann's account: a like, a comment and a connection request. openList navigates to the screen
 * and waits for an exact row count. row then finds a laid-out row by its message, and menu reaches
 * the toolbar's filter and mark-all items. unreadOnServer and badges check the server's unread
 * count and the drawer badges. One test points the API endpoint at an unreachable port, and
 * backOnline restores it after every test.
 */
package com.bramelix.bramelix.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.CommentsNetworkManager;
import com.bramelix.bramelix.api.manager.FriendsNetworkManager;
import com.bramelix.bramelix.api.manager.NotificationNetworkManager;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.Notification;
import com.bramelix.bramelix.api.model.VoteKind;
import com.bramelix.bramelix.ui.activity.CommentsActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.activity.SettingsActivity;
import com.bramelix.bramelix.utils.tips.TipsSharedPreferencesManager;
import com.bramelix.bramelix.ui.ScreenTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsFragmentTest extends ScreenTestBase {

    /**
     * Both fields are set by seedAndStart and are read only after it has run.
     */
    private int mPostId;
    private int mBobId;

    /** Bob likes and comments on Ann's post and asks Ann to connect; Ann is signed in. */
    private MainMenuActivity seedAndStart() throws Throwable {
        String ann = createAccount("Ann");
        signIn(ann);
        ErrorHandler errors = new ErrorHandler(ApplicationState.getContext());
        int annId = ApplicationState.getCurrentSession().getUserId();
        PostsNetworkManager posts = new PostsNetworkManager(ApplicationState.getApiManager(), errors);
        // Ann's post is liked and commented on by Bob below, and its id is what the comments
        // screen should receive.
        mPostId = posts.createPost("Hello", "50.45", "30.52", "regular", "overall", "common", "public_comments", 50, null, false, null).getId();
        signIn(createAccount("Bob"));
        mBobId = ApplicationState.getCurrentSession().getUserId();
        posts.votePost(mPostId, VoteKind.LIKE);
        new CommentsNetworkManager(ApplicationState.getApiManager(), errors).createPublicComment(mPostId, "Nice");
        new FriendsNetworkManager(ApplicationState.getApiManager(), errors).createFriendship(annId);
        // Ann must be signed in before the activity opens so the notifications load as hers.
        signIn(ann);
        return open(MainMenuActivity.class, new Intent());
    }

    @After
    public void backOnline() {
        // Puts the endpoint back on the test server's port after the offline case.
        System.setProperty("bramelix.api.endpoint", "http://127.0.0.1:" + sServer.getPort());
    }

    private static RecyclerView openList(MainMenuActivity activity, int rows) {
        activity.navigateTo(R.id.menu_notifications);
        // Waits for the fragment's view and an adapter holding exactly the expected number of
        // rows.
        waitUntil(() -> fragment(activity).getView() != null
                && ((RecyclerView) fragment(activity).getView().findViewById(R.id.rv_notifications)).getAdapter().getItemCount() == rows);
        RecyclerView list = fragment(activity).getView().findViewById(R.id.rv_notifications);
        // The measure and layout make the RecyclerView create its child rows, which row searches.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static Fragment fragment(MainMenuActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content_container);
    }

    private static View row(RecyclerView list, String message) {
        // Only laid-out children are searched, and AssertionError is thrown when no message
        // matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (message.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_message)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + message);
    }

    private static Menu menu(MainMenuActivity activity) {
        return ((android.support.v7.widget.Toolbar) fragment(activity).getView().findViewById(R.id.toolbar)).getMenu();
    }

    private static int unreadOnServer() throws Exception {
        try {
            int unread = 0;
            for (Notification notification : new NotificationNetworkManager(ApplicationState.getApiManager(),
                    new ErrorHandler(ApplicationState.getContext())).getNotifications(1, new ArrayList<String>()).getData()) {
                unread += notification.getStatus() == Notification.STATUS.UNREAD ? 1 : 0;
            }
            return unread;
        } catch (NetworkError e) {
            throw new Exception(e);
        }
    }

    /** Texts of the drawer badges that are shown. */
    private static List<String> badges(MainMenuActivity activity) {
        return badges(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    private static List<String> badges(View view, List<String> found) {
        // A badge counts only while its parent view is visible. The walk then recurses into every
        // child of each ViewGroup.
        if (view.getId() == R.id.material_drawer_badge && ((View) view.getParent()).getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            badges(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void listShowsWhatOthersDidAndOfflineTheStoredOnes() throws Throwable {
        // Three push counts make the screen offer the notification settings, which the dialog
        // below confirms.
        for (int push = 0; push < 3; push++) {
            TipsSharedPreferencesManager.getInstance().incrementPushCounter();
        }
        MainMenuActivity activity = seedAndStart();
        RecyclerView list = openList(activity, 3);
        for (String message : new String[]{"liked your post", "commented on your post", "wants to connect with you"}) {
            assertTrue(((TextView) row(list, message).findViewById(R.id.tv_user_name)).getText().toString().startsWith("Bob"));
        }
        // After the third push the list offers the notification settings once.
        waitDialog(str(R.string.notif_open_settings_message)).findViewById(R.id.btn_cancel).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Offline: the stored notifications that have no post or whose post is stored too.
        System.setProperty("bramelix.api.endpoint", "http://127.0.0.1:1");
        // Application state is initialised again after the endpoint property is pointed at port 1.
        ApplicationState.init(RuntimeEnvironment.getApplication());
        // Offline, only the connection request is left among the stored notifications.
        row(openList(open(MainMenuActivity.class, new Intent()), 1), "wants to connect with you");
    }

    @Test
    public void filterChoiceSelectsTypesAndIsKept() throws Throwable {
        MainMenuActivity activity = seedAndStart();
        openList(activity, 3);
        // The comments filter alone leaves one row. Adding the like filter brings the count to
        // two, so the choices combine.
        menu(activity).performIdentifierAction(R.id.menu_filter_comments, 0);
        row(openList(activity, 1), "commented on your post");
        menu(activity).performIdentifierAction(R.id.menu_filter_like_dislike, 0);
        openList(activity, 2);

        // A new activity shows the same two rows and checked items, so the filter choice was kept.
        MainMenuActivity again = open(MainMenuActivity.class, new Intent());
        openList(again, 2);
        assertTrue(menu(again).findItem(R.id.menu_filter_comments).isChecked());
        assertFalse(menu(again).findItem(R.id.menu_filter_mentions).isChecked());
        // Adding contacts gives 3, then taking off comments and likes in turn leaves only the
        // connection request.
        menu(again).performIdentifierAction(R.id.menu_filter_add_remove_contact, 0);
        openList(again, 3);
        menu(again).performIdentifierAction(R.id.menu_filter_comments, 0);
        openList(again, 2);
        menu(again).performIdentifierAction(R.id.menu_filter_like_dislike, 0);
        row(openList(again, 1), "wants to connect with you");
    }

    @Test
    public void openedItemsAreReadBadgesFollowOnPushAndMarkAllAfterConfirming() throws Throwable {
        MainMenuActivity activity = seedAndStart();
        // The drawer badge shows all three unread items before the list is opened.
        waitUntil(() -> badges(activity).contains("3"));
        RecyclerView list = openList(activity, 3);
        row(list, "wants to connect with you").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mBobId, next.getIntExtra("userId", 0));
        // A like notification opens the comments screen for Ann's post.
        row(list, "liked your post").performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mPostId, next.getIntExtra("postId", 0));
        // Two of the three items have been opened, so one unread item, the comment, remains on the
        // server.
        waitUntil(() -> unreadOnServer() == 1);
        // After the push the badge must follow the server's count down to 1.
        push("message", "Hello from us");
        waitUntil(() -> badges(activity).contains("1"));

        menu(activity).performIdentifierAction(R.id.menu_mark_all, 0);
        // Idling the main looper lets the confirmation dialog fragment show before its OK button
        // is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.btn_ok).performClick();
        // Confirming marks everything read on the server, and every drawer badge is then hidden.
        waitUntil(() -> unreadOnServer() == 0 && badges(activity).isEmpty());
    }
}
