package com.bramelix.bramelix.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramelix.bramelix.AppTestBase;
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
import com.bramelix.bramelix.database.manager.DBManager;
import com.bramelix.bramelix.ui.activity.CommentsActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.dialog.NewPositiveNegativeDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsFragmentTest extends AppTestBase {

    private int mPostId;
    private int mBobId;
    private String mAnn;

    /** Bob likes and comments on Ann's post and asks Ann to connect; Ann is signed in. */
    private void seed() throws Throwable {
        new DBManager(ApplicationState.getContext()).clearTables();
        String ann = mAnn = createAccount("Ann");
        signIn(ann);
        ErrorHandler errors = new ErrorHandler(ApplicationState.getContext());
        int annId = ApplicationState.getCurrentSession().getUserId();
        PostsNetworkManager posts = new PostsNetworkManager(ApplicationState.getApiManager(), errors);
        mPostId = posts.createPost("Hello", "50.45", "30.52", "regular", "overall", "common", "public_comments", 50, null, false, null).getId();
        signIn(createAccount("Bob"));
        mBobId = ApplicationState.getCurrentSession().getUserId();
        posts.votePost(mPostId, VoteKind.LIKE);
        new CommentsNetworkManager(ApplicationState.getApiManager(), errors).createPublicComment(mPostId, "Nice");
        new FriendsNetworkManager(ApplicationState.getApiManager(), errors).createFriendship(annId);
        signIn(ann);
    }

    @After
    public void backOnline() {
        System.setProperty("bramelix.api.endpoint", "http://127.0.0.1:" + sServer.getPort());
    }

    private static RecyclerView openList(MainMenuActivity activity, int rows) {
        activity.navigateTo(R.id.menu_notifications);
        waitUntil(() -> list(activity) != null && list(activity).getAdapter().getItemCount() == rows);
        RecyclerView list = list(activity);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static RecyclerView list(MainMenuActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content_container);
        return shown instanceof NotificationsFragment && shown.getView() != null
                ? (RecyclerView) shown.getView().findViewById(R.id.rv_notifications) : null;
    }

    private static View row(RecyclerView list, String message) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (message.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_message)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + message);
    }

    private static Toolbar toolbar(MainMenuActivity activity) {
        return (Toolbar) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content_container).getView().findViewById(R.id.toolbar);
    }

    private static List<Notification> onServer() throws Exception {
        try {
            return new NotificationNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()))
                    .getNotifications(1, new ArrayList<String>()).getData();
        } catch (NetworkError e) {
            throw new Exception(e);
        }
    }

    private static List<String> badges(View view, List<String> found) {
        if (view.getId() == R.id.material_drawer_badge && ((View) view.getParent()).getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                badges(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void listShowsWhatOthersDidAndOfflineTheStoredOnes() throws Throwable {
        seed();
        RecyclerView list = openList(Robolectric.buildActivity(MainMenuActivity.class).setup().get(), 3);
        for (String message : new String[]{"liked your post", "commented on your post", "wants to connect with you"}) {
            assertTrue(((TextView) row(list, message).findViewById(R.id.tv_user_name)).getText().toString().startsWith("Bob"));
        }
        // Offline: the stored notifications whose post is stored too or that have none.
        System.setProperty("bramelix.api.endpoint", "http://127.0.0.1:1");
        ApplicationState.init(RuntimeEnvironment.getApplication());
        list = openList(Robolectric.buildActivity(MainMenuActivity.class).setup().get(), 1);
        row(list, "wants to connect with you");
    }

    @Test
    public void filterChoiceSelectsTypesAndIsKept() throws Throwable {
        seed();
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        openList(activity, 3);
        toolbar(activity).getMenu().performIdentifierAction(R.id.menu_filter_comments, 0);
        row(openList(activity, 1), "commented on your post");
        toolbar(activity).getMenu().performIdentifierAction(R.id.menu_filter_like_dislike, 0);
        openList(activity, 2);

        MainMenuActivity again = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        openList(again, 2);
        assertTrue(toolbar(again).getMenu().findItem(R.id.menu_filter_comments).isChecked());
        assertFalse(toolbar(again).getMenu().findItem(R.id.menu_filter_mentions).isChecked());
        toolbar(again).getMenu().performIdentifierAction(R.id.menu_filter_add_remove_contact, 0);
        toolbar(again).getMenu().performIdentifierAction(R.id.menu_filter_comments, 0);
        toolbar(again).getMenu().performIdentifierAction(R.id.menu_filter_like_dislike, 0);
        row(openList(again, 1), "wants to connect with you");
    }

    @Test
    public void openingItemsMarksThemReadAndMarkAllAfterConfirming() throws Throwable {
        seed();
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        RecyclerView list = openList(activity, 3);
        row(list, "wants to connect with you").performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(mBobId, profile.getIntExtra("userId", 0));
        row(list, "liked your post").performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(mPostId, comments.getIntExtra("postId", 0));
        waitUntil(() -> {
            int read = 0;
            for (Notification notification : onServer()) {
                read += notification.getStatus() == Notification.STATUS.READ ? 1 : 0;
            }
            return read == 2;
        });

        toolbar(activity).getMenu().performIdentifierAction(R.id.menu_mark_all, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NewPositiveNegativeDialog confirm = (NewPositiveNegativeDialog) activity.getSupportFragmentManager().findFragmentByTag("");
        confirm.getView().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> onServer().get(0).getStatus() == Notification.STATUS.READ
                && onServer().get(1).getStatus() == Notification.STATUS.READ && onServer().get(2).getStatus() == Notification.STATUS.READ);
        waitUntil(() -> badges(activity.getWindow().getDecorView(), new ArrayList<String>()).isEmpty());
    }

    @Test
    public void drawerBadgeShowsUnreadCountRefreshedOnPush() throws Throwable {
        seed();
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        waitUntil(() -> badges(activity.getWindow().getDecorView(), new ArrayList<String>()).contains("3"));
        signIn(createAccount("Cid"));
        new PostsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext())).votePost(mPostId, VoteKind.DISLIKE);
        signIn(mAnn);
        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        waitUntil(() -> badges(activity.getWindow().getDecorView(), new ArrayList<String>()).contains("4"));
    }
}
