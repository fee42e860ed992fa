/*
 * Drives CommentsActivity and CommentsThreadActivity against the test server: each test sets up
 * posts and comments through the network managers, then opens the screen and checks its list,
 * input box and the activities it starts. signIn decides which account every following server call
 * and screen acts as, so the order of signIn calls inside a test sets who authored what. List
 * helpers force a tall layout so every row has a view holder, treating adapter position 0 as the
 * post itself and later positions as comments or control rows.
 */
package com.bramelix.bramelix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.CommentsNetworkManager;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.utils.tips.TipsSharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsActivityTest extends AppTestBase {

    /**
     * A new manager per call, built on the app's shared API manager, so calls run as whichever
     * account was signed in last.
     */
    private static PostsNetworkManager posts() {
        return new PostsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    private static CommentsNetworkManager comments() {
        return new CommentsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    /** A post by the signed-in account, as CreatePostFragment sends it. */
    private static Post post(String email, String commentsKind) throws Throwable {
        // Signs the author in first, so the post belongs to that account and the author stays
        // signed in afterwards.
        signIn(email);
        // Only the text and the comments kind vary across these tests; the other arguments stay
        // fixed.
        return posts().createPost("Hello there", null, null, "regular", "overall", "common", commentsKind, 25, null, false, null);
    }

    /** CommentsActivity as a post in the feed opens it. */
    private static CommentsActivity open(int postId) {
        // The post id extra is all the activity gets; it loads the post and comments itself.
        Intent intent = new Intent(ApplicationState.getContext(), CommentsActivity.class).putExtra(CommentsActivity.POST_ID, postId);
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_comments);
        // Exactly 1080 wide and up to 20000 high lets every row be laid out, so
        // findViewHolderForAdapterPosition does not return null for rows a short screen would
        // leave off.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // Throws if the position has no laid-out row or the row lacks that view id.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The comment texts shown below the post. */
    private static List<String> contents(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Starts at 1 because position 0 is the post, whose tv_content holds the post text.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            TextView content = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_content);
            // Rows without tv_content, such as the show-more row, are skipped, so the result holds
            // only comment texts.
            if (content != null) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void opensPostWithItsPublicComments() throws Throwable {
        String author = createAccount("Author");
        String commenter = createAccount("Reader");
        Post post = post(author, "public_comments");
        signIn(commenter);
        comments().createPublicComment(post.getId(), "First!");

        CommentsActivity activity = open(post.getId());
        // Two items means the post plus the one public comment.
        waitUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2);
        RecyclerView list = list(activity);
        assertEquals("Hello there", text(list, 0, R.id.tv_content));
        // Position 0 carries the post's comment count, here 1.
        assertEquals("1", text(list, 0, R.id.tv_comments_count));
        assertEquals("First!", text(list, 1, R.id.tv_content));
        // The input bar is shown to a reader on a post with public comments.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_send_post_container).getVisibility());
    }

    @Test
    public void deletedPostSaysSoAndReturnsToMainMenu() throws Throwable {
        Post post = post(createAccount("Author"), "public_comments");
        // Deleting after creation makes the screen load a post that no longer exists.
        posts().deletePost(post.getId());

        CommentsActivity activity = open(post.getId());
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("NewAlertDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NewAlertDialog");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainMenuActivity.class.getName(), next[0].getComponent().getClassName());
        // The screen both opens the main menu and finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsPublicCommentAndCountGrows() throws Throwable {
        String author = createAccount("Author");
        String commenter = createAccount("Reader");
        Post post = post(author, "public_comments");
        signIn(commenter);

        CommentsActivity activity = open(post.getId());
        waitUntil(() -> activity.findViewById(R.id.ll_send_post_container).getVisibility() == View.VISIBLE);
        EditText input = (EditText) activity.findViewById(R.id.et_comment);
        // A blank comment is not sent: the server later holds only "Nice one".
        input.setText("   ");
        activity.findViewById(R.id.btn_send).performClick();
        input.setText("Nice one");
        activity.findViewById(R.id.btn_send).performClick();
        // An emptied box and a count of 1 together show the send finished and the header
        // refreshed.
        waitUntil(() -> input.getText().length() == 0 && "1".equals(text(list(activity), 0, R.id.tv_comments_count)));
        assertEquals(1, comments().getPublicComments(post.getId(), 1).getData().size());
        assertEquals("Nice one", text(list(activity), 1, R.id.tv_content));
        // The local database copy of the post is updated too, not only the on-screen header.
        assertEquals(1, new PostDBManager(activity).getPostById(post.getId()).getCommentsCount());
    }

    @Test
    public void showMoreLoadsTheNextPage() throws Throwable {
        String author = createAccount("Author");
        Post post = post(author, "public_comments");
        signIn(createAccount("Reader"));
        // 26 comments is one more than the 25 the screen shows at first.
        for (int i = 1; i <= 26; i++) {
            comments().createPublicComment(post.getId(), "Comment " + i);
        }

        CommentsActivity activity = open(post.getId());
        // 27 items are the post, 25 comments and one show-more row; the oldest comment is left
        // out.
        waitUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 27);
        assertEquals(25, contents(list(activity)).size());
        assertTrue(contents(list(activity)).contains("Comment 26"));
        // Position 1 is the show-more row, placed above the loaded comments.
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> contents(list(activity)).contains("Comment 1"));
        assertEquals(26, contents(list(activity)).size());
        // Still 27 items: the post plus 26 comments, with the show-more row gone.
        assertEquals(27, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void privateCommentGoesIntoTheCommentersOwnThread() throws Throwable {
        String author = createAccount("Author");
        String other = createAccount("Other");
        String commenter = createAccount("Reader");
        Post post = post(author, "private_comments");
        signIn(other);
        // The third argument is the thread start id; 0 makes the comment open a thread of its own,
        // which this other account's comment does and the reader must not see.
        comments().createPrivateComment(post.getId(), "Not yours to see", 0);
        signIn(commenter);
        Comment first = comments().createPrivateComment(post.getId(), "Psst", 0);

        CommentsActivity activity = open(post.getId());
        // Two items, the post and the reader's own comment, show the other account's private
        // thread is hidden.
        waitUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_send_post_container).getVisibility());
        EditText input = (EditText) activity.findViewById(R.id.et_comment);
        input.setText("Me again");
        activity.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> input.getText().length() == 0);
        List<Comment> mine = comments().getPrivateComments(post.getId(), 1).getData();
        assertEquals(2, mine.size());
        for (Comment comment : mine) {
            // The screen's reply joins the thread whose start is the reader's first comment, which
            // is also that comment's own thread start.
            assertEquals(first.getId(), comment.getThreadStartId());
        }
        // Oldest first: the first comment, then the one just sent.
        assertEquals(Arrays.asList("Psst", "Me again"), contents(list(activity)));
    }

    @Test
    public void authorAnswersAPrivateThread() throws Throwable {
        String author = createAccount("Author");
        String commenter = createAccount("Reader");
        Post post = post(author, "private_comments");
        signIn(createAccount("Other"));
        comments().createPrivateComment(post.getId(), "Other thread", 0);
        signIn(commenter);
        Comment start = comments().createPrivateComment(post.getId(), "Question", 0);
        comments().createPrivateComment(post.getId(), "Anyone?", start.getId());
        signIn(author);

        CommentsActivity activity = open(post.getId());
        // The author sees the post plus one row per private thread, here two threads.
        waitUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 3);
        // The author cannot write from the list; answering goes through a thread screen.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_send_post_container).getVisibility());
        // contents skips position 0, so an index into it is one less than the adapter position.
        int row = contents(list(activity)).indexOf("Anyone?") + 1;
        list(activity).findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsThreadActivity.class.getName(), next.getComponent().getClassName());

        CommentsThreadActivity thread = Robolectric.buildActivity(CommentsThreadActivity.class, next).setup().get();
        // The thread screen lists the post and both comments of that thread only.
        waitUntil(() -> list(thread).getAdapter().getItemCount() == 3);
        assertTrue(contents(list(thread)).containsAll(Arrays.asList("Question", "Anyone?")));
        EditText input = (EditText) thread.findViewById(R.id.et_comment);
        input.setText("Answer");
        thread.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> input.getText().length() == 0);
        // Signing back in as the reader reads the thread from the commenter's side.
        signIn(commenter);
        List<Comment> mine = comments().getPrivateComments(post.getId(), 1).getData();
        assertEquals(3, mine.size());
        // The author's answer comes third and joins the reader's thread.
        assertEquals(start.getId(), mine.get(2).getThreadStartId());
        assertEquals("Answer", mine.get(2).getContent());
    }

    @Test
    public void mentionSuggestionCompletesTheNickname() throws Throwable {
        String author = createAccount("Author");
        Post post = post(author, "public_comments");
        signIn(createAccount("Reader"));
        // The comment field's tip popup would otherwise open over the suggestions.
        TipsSharedPreferencesManager.getInstance().setTipWatched(TipsSharedPreferencesManager.COMMENT_COMMENT_EDIT);

        CommentsActivity activity = open(post.getId());
        waitUntil(() -> activity.findViewById(R.id.ll_send_post_container).getVisibility() == View.VISIBLE);
        EditText input = (EditText) activity.findViewById(R.id.et_comment);
        input.setText("Hi @aut");
        // The suggestions open in a popup, which Robolectric tracks on the application.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 0 is the first suggestion; a null view and id 0 are enough for the click listener.
        suggestions.performItemClick(null, 0, 0);
        // The typed "@aut" is replaced by the full nickname followed by a space.
        assertEquals("Hi @" + post.getUser().getNickname() + " ", input.getText().toString());
        activity.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> input.getText().length() == 0);
        Comment sent = comments().getPublicComments(post.getId(), 1).getData().get(0);
        // The sent comment carries the mention as the author's user id, not just the text.
        assertEquals(post.getUser().getId(), sent.getEntity().getUserMentions().get(0).getUserId());
    }

    @Test
    public void authorStartsChatWithPublicCommenter() throws Throwable {
        String author = createAccount("Author");
        Post post = post(author, "public_comments");
        signIn(createAccount("Reader"));
        comments().createPublicComment(post.getId(), "Chat me");
        signIn(author);

        CommentsActivity activity = open(post.getId());
        waitUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_send_post_container).getVisibility());
        // The chat icon shows on a public comment only for the post's author.
        View chat = list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ib_chat);
        assertEquals(View.VISIBLE, chat.getVisibility());
        chat.performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        // A positive conversation id shows a conversation was created or found before the chat
        // opened.
        assertTrue(next[0].getIntExtra("conversationId", 0) > 0);
    }
}
