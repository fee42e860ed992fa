/*
 * Tests the chats list in MainMenuActivity against the server and the local store, and holds
 * helpers that ChatFragmentTest also uses. Each account() call signs in, so the app's session
 * belongs to the account made last, and the other accounts act only through their auth header on
 * the server. The tests cover paging 26 conversations and moving a row to the top on a broadcast.
 * They also check that deleted rows stay out when pages are requested again, that a chat can be
 * started with a friend, that CreateConversationTask reuses a stored conversation, and that a
 * swipe delete clears the conversation from the server and the store.
 */
package com.bramelix.bramelix.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.api.service.ChatApiService;
import com.bramelix.bramelix.database.manager.ConversationDBManager;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.bramelix.bramelix.task.conversation.CreateConversationTask;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.ChatActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.SelectConnectionActivity;
import com.daimajia.swipe.SwipeLayout;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConversationsFragmentTest extends ScreenTestBase {

    /** An account on the server: its session token and user id. */
    static class Account {
        SessionToken token;
        int id;

        String auth() {
            // Builds the value Token token="…" that every chat API call takes as its first
            // argument.
            return "Token token=\"" + token.getToken() + "\"";
        }
    }

    /** A new account, signed in: the app acts as the account made last. */
    static Account account(String nick) throws Throwable {
        Account account = new Account();
        account.token = signIn(createAccount(nick));
        // Read right after signIn, so it is the id of the account just created.
        account.id = ApplicationState.getCurrentSession().getUserId();
        return account;
    }

    static ChatApiService chat() {
        return ApplicationState.getApiManager().getChatApiService();
    }

    /** Sends a message from one account to the other on the server; returns the conversation id. */
    static int send(Account from, Account to, String text) {
        // Calling createConversation again for a pair that already has one returns the same id,
        // which newChatWithFriendOpensItsConversation depends on.
        int id = chat().createConversation(from.auth(), to.id).getId();
        chat().createMessage(from.auth(), id, text);
        return id;
    }

    static Intent nextStarted(Activity activity) {
        // The one-element array lets the lambda keep what it polled; getNextStartedActivity
        // removes the intent from the queue, so it is read once and returned.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The row's view at the position, with the list laid out (which also runs its paging). */
    static View row(RecyclerView list, int position) {
        // measure(0, 0) and a 480 by 8000 layout make the list tall enough to bind many rows at
        // once, and laying it out also triggers its paging.
        list.measure(0, 0);
        list.layout(0, 0, 480, 8000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null while the position is not yet bound, which callers poll on.
        return holder == null ? null : holder.itemView;
    }

    /** Drawer → Chats. */
    static MainMenuActivity openChats() {
        MainMenuActivity activity = open(MainMenuActivity.class, new Intent());
        activity.navigateTo(R.id.menu_chats);
        waitUntil(() -> list(activity) != null);
        return activity;
    }

    static RecyclerView list(MainMenuActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content_container);
        // Returns null unless the content container shows a ConversationsFragment whose view
        // exists.
        return !(shown instanceof ConversationsFragment) || shown.getView() == null ? null
                : (RecyclerView) shown.getView().findViewById(R.id.rv_conversations);
    }

    static String rowText(MainMenuActivity activity, int position) {
        View row = row(list(activity), position);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void listShowsLastMessagesPagesOnRefreshesRowOnBroadcastAndDeletedRowsStayDeleted() throws Throwable {
        List<Account> others = new ArrayList<>();
        // 26 conversations spill onto a second page, so the last row only appears after that page
        // loads.
        for (int i = 0; i < 26; i++) {
            others.add(account("Other"));
        }
        Account ann = account("Ann");
        for (Account other : others) {
            // indexOf numbers the messages "hi 0" to "hi 25"; the newest, "hi 25", is expected on
            // row 0.
            send(other, ann, "hi " + others.indexOf(other));
        }
        MainMenuActivity activity = openChats();
        // Laying the list out scrolls to its end, which asks for the next page.
        waitUntil(() -> rowText(activity, 25) != null);
        assertEquals("hi 25", rowText(activity, 0));
        assertEquals("hi 0", rowText(activity, 25));

        // The first conversation on the server's second page gets a new message from the "hi 0"
        // account, and with the broadcast it must move to row 0 without adding a row.
        int oldest = chat().getConversations(ann.auth(), 2).getData().get(0).getId();
        chat().createMessage(others.get(0).auth(), oldest, "again");
        Intent broadcast = new Intent("conversationId").putExtra("conversationId", oldest);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
        waitUntil(() -> "again".equals(rowText(activity, 0)));
        assertEquals(26, list(activity).getAdapter().getItemCount());

        // Two rows deleted: the pages the shorter list asks for again leave them out.
        for (int left = 25; left >= 24; left--) {
            // Each round opens row 0's swipe without animation, taps delete and polls until the
            // server's pages 1 and 2 together hold 25, then 24 conversations.
            SwipeLayout swipe = (SwipeLayout) row(list(activity), 0).findViewById(R.id.swipelayout);
            swipe.open(false);
            swipe.findViewById(R.id.btn_delete).performClick();
            int rows = left;
            waitUntil(() -> chat().getConversations(ann.auth(), 1).getData().size() + chat().getConversations(ann.auth(), 2).getData().size() == rows);
        }
        // Five rounds of layout, a wait and a 300 ms sleep give the list time to ask for pages
        // again; the count must still be 24, so no deleted row came back.
        for (int i = 0; i < 5; i++) {
            row(list(activity), 0);
            waitUntil(() -> true);
            Thread.sleep(300);
        }
        assertEquals(24, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void newChatWithFriendOpensItsConversation() throws Throwable {
        Account bob = account("Bob");
        Account ann = account("Ann");
        // Ann requests friendship and Bob approves, so Bob is the only friend in the picker.
        ApplicationState.getApiManager().getFriendsApiService().sendFriendshipRequest(ann.auth(), bob.id, "");
        ApplicationState.getApiManager().getFriendsApiService().approveFriendship(bob.auth(), ann.id, "");
        MainMenuActivity activity = openChats();
        click(activity, R.id.fab_create_new_chat);
        Intent select = nextStarted(activity);
        SelectConnectionActivity picker = open(SelectConnectionActivity.class, select);
        RecyclerView friends = (RecyclerView) picker.findViewById(R.id.rv_friends);
        waitUntil(() -> friends.getAdapter().getItemCount() == 1);
        row(friends, 0).findViewById(R.id.ll_user_info).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is passed back with receiveResult for the intent that started it,
        // and the list then starts the chat.
        shadowOf(activity).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ChatActivity chat = follow(activity, ChatActivity.class);
        // Asking again for Bob and Ann returns the existing conversation, whose id must be the one
        // the chat opened with.
        int conversation = chat().createConversation(bob.auth(), ann.id).getId();
        assertEquals(conversation, chat.getIntent().getIntExtra("conversationId", 0));
    }

    @Test
    public void storedConversationIsReusedWithoutServer() throws Throwable {
        Account bob = account("Bob");
        Account ann = account("Ann");
        int id = send(bob, ann, "hello");
        // With Ann's session the task returns the conversation the send created.
        assertEquals(id, create(bob.id).getId());
        // The stored conversation is found without the server: a request now would be refused.
        ApplicationState.getCurrentSession().setSessionToken(bob.token);
        assertEquals(id, create(bob.id).getId());
    }

    /**
     * Collects onNext values while ignoring errors, so a failing task leaves the list empty and
     * the wait never ends on a result.
     */
    private static Conversation create(int userId) {
        List<Conversation> result = new ArrayList<>();
        new CreateConversationTask().forId(userId).execute(new Subscriber<Conversation>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
            }

            public void onNext(Conversation conversation) {
                result.add(conversation);
            }
        });
        waitUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void swipedRowDeletesConversation() throws Throwable {
        Account bob = account("Bob");
        Account ann = account("Ann");
        int id = send(bob, ann, "hello");
        MainMenuActivity activity = openChats();
        waitUntil(() -> "hello".equals(rowText(activity, 0)));
        SwipeLayout swipe = (SwipeLayout) row(list(activity), 0).findViewById(R.id.swipelayout);
        swipe.open(false);
        // Counts stored messages before deleting; afterwards exactly one fewer remains, the
        // conversation's single "hello".
        long messages = OpenHelperManager.getHelper(activity, DatabaseHelper.class).getMessageDao().countOf();
        swipe.findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 0);
        // The server's first page is empty and the stored conversation is gone.
        assertEquals(0, chat().getConversations(ann.auth(), 1).getData().size());
        assertNull(new ConversationDBManager(activity).getConversationById(id));
        assertEquals(messages - 1, OpenHelperManager.getHelper(activity, DatabaseHelper.class).getMessageDao().countOf());
    }
}
