/*
 * Tests ChatActivity against the server, using the account, send and row helpers of
 * ConversationsFragmentTest. Conversations are first built on the server, and then the chat is
 * opened either by clicking the first row of the chats list or by an intent carrying only the
 * conversation id. The tests cover loading thirty messages, reloading on a local broadcast while
 * clearing the conversation's notification, and falling back to stored messages when the server
 * refuses. They also cover sending trimmed text or a cropped gallery image through CropActivity
 * and CropImageActivity, and keeping a separate draft for each conversation.
 */
package com.bramelix.bramelix.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.ChatActivity;
import com.bramelix.bramelix.ui.activity.CropActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.daimajia.swipe.SwipeLayout;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.bramelix.bramelix.ui.fragment.ConversationsFragmentTest.Account;
import static com.bramelix.bramelix.ui.fragment.ConversationsFragmentTest.account;
import static com.bramelix.bramelix.ui.fragment.ConversationsFragmentTest.chat;
import static com.bramelix.bramelix.ui.fragment.ConversationsFragmentTest.nextStarted;
import static com.bramelix.bramelix.ui.fragment.ConversationsFragmentTest.row;
import static com.bramelix.bramelix.ui.fragment.ConversationsFragmentTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ChatFragmentTest extends ScreenTestBase {

    /** The chat as a push opens it: by its id alone. */
    private static Intent chatIntent(int conversation) {
        // The extra key "conversationId" is the same string the broadcast below uses as both
        // action and extra.
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("conversationId", conversation);
    }

    private static String draft(ChatActivity chat) {
        return ((EditText) chat.findViewById(R.id.et_message)).getText().toString();
    }

    /** Opens the first conversation of the chats list as the user does. */
    private static ChatActivity openFromList(MainMenuActivity list) {
        // row() lays the list out on every call, so polling it also lets the list bind; the click
        // goes to row 0's SwipeLayout surface view, and follow returns the ChatActivity it
        // started.
        waitUntil(() -> row(ConversationsFragmentTest.list(list), 0) != null);
        ((SwipeLayout) row(ConversationsFragmentTest.list(list), 0)).getSurfaceView().performClick();
        return follow(list, ChatActivity.class);
    }

    private static RecyclerView messages(Activity chat) {
        return (RecyclerView) chat.findViewById(R.id.rv_chat);
    }

    private static String text(Activity chat, int position) {
        return ((TextView) row(messages(chat), position).findViewById(R.id.tv_message)).getText().toString();
    }

    private static List<Message> serverMessages(Account reader, int conversation) {
        // Reads page 1 as the given account; index 0 is the newest message, e.g. "hey" right after
        // it is sent.
        return chat().getMessages(reader.auth(), conversation, 1).getData();
    }

    @Test
    public void rowOpensChatPagingOlderMessagesAndCancelsNotification() throws Throwable {
        Account bob = account("Bob");
        Account ann = account("Ann");
        int conversation = thirtyMessages(bob, ann);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the conversation id, so the check below shows the chat
        // cancelled exactly that id.
        notifications.notify(conversation, new Notification());
        ChatActivity chat = openFromList(ConversationsFragmentTest.openChats());
        assertNull(shadowOf(notifications).getNotification(conversation));
        // Laying the list out shows its top, which asks for the older page.
        waitUntil(() -> row(messages(chat), 0) != null && messages(chat).getAdapter().getItemCount() == 30);
        // The adapter holds the oldest message at position 0 and the newest at 29, the reverse of
        // the server page's order.
        assertEquals("m0", text(chat, 0));
        assertEquals("m29", text(chat, 29));

        // A new message's broadcast reloads the newest page and clears its notification again.
        chat().createMessage(bob.auth(), conversation, "new");
        notifications.notify(conversation, new Notification());
        // The chat reacts to this action for its own id: it reloads and cancels the notification
        // posted again just before.
        Intent broadcast = new Intent("conversationId").putExtra("conversationId", conversation);
        LocalBroadcastManager.getInstance(chat).sendBroadcast(broadcast);
        // Thirty loaded messages plus "new" give 31, with the new one at the end, position 30.
        waitUntil(() -> messages(chat).getAdapter().getItemCount() == 31);
        assertEquals("new", text(chat, 30));
        assertNull(shadowOf(notifications).getNotification(conversation));
    }

    /**
     * send creates the conversation with m0, then m1 to m29 are added in order, so the server
     * holds 30 messages, oldest m0.
     */
    private static int thirtyMessages(Account from, Account to) {
        int conversation = send(from, to, "m0");
        for (int i = 1; i < 30; i++) {
            chat().createMessage(from.auth(), conversation, "m" + i);
        }
        return conversation;
    }

    @Test
    public void storedMessagesArePagedWhenServerFails() throws Throwable {
        // Cid is created first and never joins the conversation, so his token later makes the
        // server refuse it.
        Account stranger = account("Cid");
        Account bob = account("Bob");
        Account ann = account("Ann");
        int conversation = thirtyMessages(bob, ann);
        // The online visit loads the 30 messages, which also stores them locally; finishing it
        // leaves only the store for the second visit.
        ChatActivity online = openFromList(ConversationsFragmentTest.openChats());
        waitUntil(() -> row(messages(online), 0) != null && messages(online).getAdapter().getItemCount() == 30);
        online.finish();

        // The server now refuses the chat (404): the messages come from the store.
        ApplicationState.getCurrentSession().setSessionToken(stranger.token);
        // Opened by id alone, so only the stored rows can fill the list.
        ChatActivity offline = open(ChatActivity.class, chatIntent(conversation));
        RecyclerView list = messages(offline);
        // Polling row 29 as well ensures the whole list is bound before its texts are read.
        waitUntil(() -> row(list, 29) != null && list.getAdapter().getItemCount() == 30);
        assertEquals("m0", text(offline, 0));
        assertEquals("m29", text(offline, 29));
        // Text messages from the store show as text, without an attached photo.
        assertNull(row(list, 29).findViewById(R.id.iv_attached_photo));
    }

    /** Picks "Gallery" from the image chooser; returns the CropActivity start. */
    private static Intent pickFromGallery(ChatActivity chat) {
        click(chat, R.id.ib_select_image);
        waitUntil(() -> chat.getSupportFragmentManager().findFragmentByTag("ChooserDialog") != null);
        DialogFragment chooser = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("ChooserDialog");
        // Item 1 of the chooser is Gallery; CropActivity must then be started with SOURCE set to
        // CHOOSE_IMAGE, and the default 0 makes a missing extra fail.
        shadowOf((AlertDialog) chooser.getDialog()).clickOnItem(1);
        Intent cropIntent = nextStarted(chat);
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(CropActivity.CHOOSE_IMAGE, cropIntent.getIntExtra("SOURCE", 0));
        return cropIntent;
    }

    /** Sending shows the progress dialog at once; without it nothing went out. */
    private static void assertNothingSent(ChatActivity chat) {
        waitUntil(() -> true);
        assertNull(chat.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
    }

    @Test
    public void sendsTextOrCroppedImageAndNothingWithoutEither() throws Throwable {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Account bob = account("Bob");
        Account ann = account("Ann");
        int conversation = send(bob, ann, "hello");
        MainMenuActivity list = ConversationsFragmentTest.openChats();
        ChatActivity chat = openFromList(list);
        waitUntil(() -> messages(chat).getAdapter().getItemCount() == 1);
        // Whitespace alone counts as empty text, so nothing may be sent.
        type(chat, R.id.et_message, "  ");
        click(chat, R.id.btn_send);
        assertNothingSent(chat);
        // " hey " shows and is stored on the server as "hey", the input is cleared, and the server
        // then holds two messages, hello and hey.
        type(chat, R.id.et_message, " hey ");
        click(chat, R.id.btn_send);
        waitUntil(() -> messages(chat).getAdapter().getItemCount() == 2);
        assertEquals("hey", text(chat, 1));
        assertEquals("", draft(chat));
        assertEquals("hey", serverMessages(bob, conversation).get(0).getContent());
        assertEquals(2, serverMessages(bob, conversation).size());

        // The image passes through three results: CropActivity asks for a pick, receives the file,
        // starts CropImageActivity, gets its result, and its own result is handed back to the chat
        // for cropIntent.
        Intent cropIntent = pickFromGallery(chat);
        CropActivity crop = open(CropActivity.class, cropIntent);
        Intent pick = nextStarted(crop);
        File picture = new File(crop.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 bitmap written as JPEG at quality 90 gives the cropper a real file to
            // read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropping = nextStarted(crop);
        CropImageActivity cropper = open(CropImageActivity.class, cropping);
        waitUntil(cropper::isFinishing);
        shadowOf(crop).receiveResult(cropping, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Intent cropped = shadowOf(crop).getResultIntent();
        shadowOf(chat).receiveResult(cropIntent, shadowOf(crop).getResultCode(), cropped);
        // Removing the attachment and sending with empty text must send nothing.
        click(chat, R.id.iv_delete_attachment);
        click(chat, R.id.btn_send);
        assertNothingSent(chat);
        // The saved crop result answers a second gallery pick, so the cropper does not run again.
        shadowOf(chat).receiveResult(pickFromGallery(chat), Activity.RESULT_OK, cropped);
        click(chat, R.id.btn_send);
        waitUntil(() -> messages(chat).getAdapter().getItemCount() == 3);
        // The newest server message has empty content and an image, making three messages in all.
        Message image = serverMessages(bob, conversation).get(0);
        assertEquals("", image.getContent());
        assertNotNull(image.getImage());
        assertEquals(3, serverMessages(bob, conversation).size());

        // Back hands the last message to the list's row.
        chat.onBackPressed();
        // The chat's result on back is delivered to the list for the intent that started it; the
        // row then shows the photo string for an image message.
        shadowOf(list).receiveResult(chat.getIntent(), shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        assertEquals(str(R.string.photo), ConversationsFragmentTest.rowText(list, 0));
    }

    @Test
    public void draftIsKeptPerConversation() throws Throwable {
        Account bob = account("Bob");
        Account cid = account("Cid");
        Account ann = account("Ann");
        int withBob = send(bob, ann, "hello");
        int withCid = send(cid, ann, "hi");
        // The first chat goes through pause, stop and destroy, as leaving does; the other
        // conversation then opens empty, and reopening Bob's restores his draft.
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, chatIntent(withBob)).setup();
        type(first.get(), R.id.et_message, "draft for Bob");
        first.pause().stop().destroy();
        assertEquals("", draft(open(ChatActivity.class, chatIntent(withCid))));
        assertEquals("draft for Bob", draft(open(ChatActivity.class, chatIntent(withBob))));
    }
}
