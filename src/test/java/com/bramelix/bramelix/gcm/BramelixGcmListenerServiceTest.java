/*
 * Drives BramelixGcmListenerService with fake push broadcasts and checks the notifications it
 * posts. With no screen open, a push is expected to become a system notification with the
 * out-of-app sound, whose content intent opens the screen for its type. With a screen open, the
 * push also shows a tappable banner and uses the in-app sound. Post, terms and untyped pushes are
 * read under notification id 0, while message and friend pushes are read under the conversation or
 * user id. The seed method builds the server data and resets the lifecycle counters before each
 * test.
 */
package com.bramelix.bramelix.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.ChatNetworkManager;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.ui.activity.ChatActivity;
import com.bramelix.bramelix.ui.activity.CommentsActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.utils.AppLifecycleHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BramelixGcmListenerServiceTest extends ScreenTestBase {

    /**
     * The sound constants are parsed into Uri before comparing, because Notification.sound holds a
     * Uri.
     */
    private static final String IN_APP = "android.resource://com.bramelix.bramelix/raw/inapp";
    private static final String OUT_OF_APP = "android.resource://com.bramelix.bramelix/raw/message_out_of_app";

    private NotificationManager mNotifications;
    private int mPostId;
    private int mSecondPostId;
    private int mBobId;
    private int mConversationId;
    private ChatNetworkManager mChat;
    private String mBob;
    private String mAnn;
    private int mAnnId;

    /** Ann has a post and a conversation with Bob, who wrote to her; Ann is signed in, no screen is started. */
    @Before
    public void seed() throws Throwable {
        // The started and stopped counters are static fields, so screens from earlier tests would
        // otherwise leave the app counted as in the foreground; zeroing both by reflection makes
        // each test start out of the app.
        for (String counter : new String[]{"started", "stopped"}) {
            Field field = AppLifecycleHandler.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
        mNotifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // mAnn keeps the value createAccount returned so that signIn(mAnn) can switch back to Ann
        // later.
        signIn(mAnn = createAccount("Ann"));
        mAnnId = ApplicationState.getCurrentSession().getUserId();
        ErrorHandler errors = new ErrorHandler(ApplicationState.getContext());
        PostsNetworkManager posts = new PostsNetworkManager(ApplicationState.getApiManager(), errors);
        mPostId = posts.createPost("Hello", "50.45", "30.52", "regular", "overall", "common", "public_comments", 50, null, false, null).getId();
        mSecondPostId = posts.createPost("Again", "50.45", "30.52", "regular", "overall", "common", "public_comments", 50, null, false, null).getId();
        signIn(mBob = createAccount("Bob"));
        mBobId = ApplicationState.getCurrentSession().getUserId();
        mChat = new ChatNetworkManager(ApplicationState.getApiManager(), errors);
        // Bob opens the conversation with Ann and writes the first message, so the chat screen
        // later loads one item.
        mConversationId = mChat.createConversation(mAnnId).getId();
        mChat.createMessage(mConversationId, "Hi Ann");
        // Ann is signed in last, so pushes are handled as the recipient.
        signIn(mAnn);
    }

    private Notification shown(int id) {
        // Notifications are posted asynchronously, so this polls until one exists under the id
        // before returning it.
        waitUntil(() -> shadowOf(mNotifications).getNotification(id) != null);
        return shadowOf(mNotifications).getNotification(id);
    }

    private static Intent opens(Notification notification) {
        // The saved intent of the PendingIntent is the screen a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Waits for the in-app banner (laid over the content) with the text, taps it and returns the screen it starts. */
    private static Intent tapBanner(Activity activity, String text) {
        waitText(activity, text);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected as the last child of the content view; clicking it stands for a
        // tap.
        content.getChildAt(content.getChildCount() - 1).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each tap's intent is
        // read once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void postPushIsASystemNotificationOutOfAppAndABannerInApp() {
        // No screen is open yet, so this is handled as out of app.
        push("type", "like", "message", "Bob liked your post", "id", String.valueOf(mPostId), "from_user_id", String.valueOf(mBobId));
        Notification notification = shown(0);
        assertEquals(Uri.parse(OUT_OF_APP), notification.sound);
        assertEquals(CommentsActivity.class.getName(), opens(notification).getComponent().getClassName());
        assertEquals(mPostId, opens(notification).getIntExtra("postId", 0));
        // The next post's notification takes the same place and opens its own post.
        push("type", "vote", "message", "Bob voted", "id", String.valueOf(mSecondPostId), "from_user_id", String.valueOf(mBobId));
        // A post push reuses id 0, so the wait is for a different Notification object under the
        // same id.
        waitUntil(() -> shown(0) != notification);
        assertEquals(mSecondPostId, opens(shown(0)).getIntExtra("postId", 0));
        // Cancelling clears id 0, so the later shown(0) waits for the notification of the comment
        // push instead of reading this one.
        mNotifications.cancelAll();

        MainMenuActivity activity = open(MainMenuActivity.class, new Intent());
        push("type", "comment", "message", "Bob commented", "id", String.valueOf(mPostId), "from_user_id", String.valueOf(mBobId));
        // With the menu open the comment push also shows a banner; tapping it starts the comments
        // screen with the post id under POST_ID.
        Intent comments = tapBanner(activity, "Bob commented");
        assertEquals(mPostId, comments.getIntExtra(CommentsActivity.POST_ID, 0));
        assertEquals(Uri.parse(IN_APP), shown(0).sound);
    }

    @Test
    public void messagePushOpensTheChatAndWithAChatOpenIsSilent() throws Throwable {
        push("type", "message", "message", "Hi Ann", "id", String.valueOf(mConversationId));
        // Message pushes are read under the conversation id, so each conversation has its own
        // notification.
        Notification notification = shown(mConversationId);
        assertEquals(Uri.parse(OUT_OF_APP), notification.sound);
        assertEquals(ChatActivity.class.getName(), opens(notification).getComponent().getClassName());
        assertEquals(mConversationId, opens(notification).getIntExtra(ChatActivity.CONVERSATION_ID, 0));
        mNotifications.cancelAll();

        MainMenuActivity menu = open(MainMenuActivity.class, new Intent());
        push("type", "message", "message", "Hi Ann", "id", String.valueOf(mConversationId));
        assertEquals(mConversationId, tapBanner(menu, "Hi Ann").getIntExtra(ChatActivity.CONVERSATION_ID, 0));
        assertEquals(Uri.parse(IN_APP), shown(mConversationId).sound);
        mNotifications.cancelAll();

        // With Bob's chat open, his new message refreshes it and leaves no notification; Cid's is silent.
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra(ChatActivity.CONVERSATION_ID, mConversationId));
        RecyclerView messages = chat.findViewById(R.id.rv_chat);
        // Waiting for Bob's first message to load gives a count of 1 to compare the refresh
        // against.
        waitUntil(() -> messages.getAdapter().getItemCount() == 1);
        // Bob's second message and Cid's new conversation are created on the server as those users
        // before the session returns to Ann.
        signIn(mBob);
        mChat.createMessage(mConversationId, "Still there?");
        signIn(createAccount("Cid"));
        int other = mChat.createConversation(mAnnId).getId();
        mChat.createMessage(other, "Hello Ann");
        signIn(mAnn);
        push("type", "message", "message", "Still there?", "id", String.valueOf(mConversationId));
        // The open chat reloading to two items shows the push was handled by refreshing it.
        waitUntil(() -> messages.getAdapter().getItemCount() == 2);
        // Checked at once, without waiting, because the expectation is that no notification is
        // posted at all.
        assertNull(shadowOf(mNotifications).getNotification(mConversationId));
        push("type", "message", "message", "Hello Ann", "id", String.valueOf(other));
        // A push for a conversation other than the open one is expected to post a notification
        // with no sound.
        assertNull(shown(other).sound);
        assertEquals(other, opens(shown(other)).getIntExtra(ChatActivity.CONVERSATION_ID, 0));
        // A single child in the content view means no banner was laid over the open chat.
        assertEquals(1, ((ViewGroup) chat.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void friendPushOpensTheProfile() throws Throwable {
        // Cid's account is created only for its user id, used as the id of the accepted push.
        signIn(createAccount("Cid"));
        int cid = ApplicationState.getCurrentSession().getUserId();
        signIn(mAnn);
        MainMenuActivity activity = open(MainMenuActivity.class, new Intent());
        // For friend pushes the id is a user id; both the banner and the notification carry it as
        // the userId extra.
        push("type", "requested", "message", "wants to connect", "id", String.valueOf(mBobId));
        assertEquals(mBobId, tapBanner(activity, "wants to connect").getIntExtra("userId", 0));
        Intent profile = opens(shown(mBobId));
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(mBobId, profile.getIntExtra("userId", 0));
        push("type", "accepted", "message", "accepted your request", "id", String.valueOf(cid));
        assertEquals(cid, opens(shown(cid)).getIntExtra("userId", 0));
    }

    @Test
    public void tosPushOpensTheTermsAndOtherPushesTheMainMenu() {
        // The terms push is expected to open a VIEW intent whose data path is /terms.
        push("type", "tos", "message", "New terms");
        Notification tos = shown(0);
        assertEquals(Intent.ACTION_VIEW, opens(tos).getAction());
        assertEquals("/terms", opens(tos).getData().getPath());
        // A push without a type still lands under id 0, hence the wait for a new object, and opens
        // the main menu.
        push("message", "Hello from us");
        waitUntil(() -> shown(0) != tos);
        assertEquals(MainMenuActivity.class.getName(), opens(shown(0)).getComponent().getClassName());
    }
}
