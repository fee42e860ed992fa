/*
 * Checks that the chat icon on a post's liker row opens a chat with that liker, with the post and
 * vote made through ProfileActivityTest's helpers. assertChatWith is public, so other tests can
 * wait for and check the chat a screen opens.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.VoteKind;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.fragment.PostLikersFragment;

import org.junit.Test;

import static com.bramelix.bramelix.ui.activity.ConnectionsActivityTest.row;
import static com.bramelix.bramelix.ui.activity.ProfileActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LikersActivityTest extends ScreenTestBase {

    /** Waits for the chat the activity opens and checks whom it is with. */
    public static void assertChatWith(android.app.Activity activity, String name) {
        Intent[] chat = new Intent[1];
        // The chat starts after a server call, so the intent is polled for; the array lets the
        // lambda keep it.
        waitUntil(() -> (chat[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        // Only the start of the full name is checked, since account names carry more after the
        // given name.
        assertTrue(chat[0].getStringExtra("fullName").startsWith(name));
        assertTrue(chat[0].getIntExtra("conversationId", 0) > 0);
    }

    @Test
    public void chatIconOfALikerOpensChat() throws Throwable {
        String bob = createAccount("Bob");
        signIn(bob);
        // Bob is signed in, so the post is Bob's.
        int postId = post("like me").getId();
        signIn(createAccount("Ann"));
        // Ann likes the post, then Bob signs back in to look at its likers.
        posts().votePost(postId, VoteKind.LIKE);
        signIn(bob);
        LikersActivity activity = open(LikersActivity.class, new Intent().putExtras(PostLikersFragment.createArguments(postId, 1)));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_likers);
        // A single row means Ann is the only liker shown.
        waitUntil(() -> rv.getAdapter().getItemCount() == 1 && row(rv, 0) != null);
        row(rv, 0).findViewById(R.id.ib_chat).performClick();
        assertChatWith(activity, "Ann");
    }
}
