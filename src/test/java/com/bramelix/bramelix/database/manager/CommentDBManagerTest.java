/*
 * Checks that private comments loaded over the network end up in the local comment database and
 * can be read back by post, by thread and by commenter. Accounts are switched by signing in again,
 * or by putting a saved token back, so that one post gets comments from several users. Each
 * network task is run through PostDBManagerTest.run, and then CommentDBManager is queried
 * directly.
 */
package com.bramelix.bramelix.database.manager;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.CommentsNetworkManager;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.task.comment.GetCommentsTask;
import com.bramelix.bramelix.task.comment.GetPrivateCommentsTask;
import com.bramelix.bramelix.task.comment.GetThreadCommentsTask;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class CommentDBManagerTest extends AppTestBase {

    @Test
    public void privateThreadsAreStoredAndReadBackPerThread() throws Throwable {
        ErrorHandler handler = new ErrorHandler(ApplicationState.getContext());
        PostsNetworkManager posts = new PostsNetworkManager(ApplicationState.getApiManager(), handler);
        CommentsNetworkManager comments = new CommentsNetworkManager(ApplicationState.getApiManager(), handler);
        // The author's token is kept so that the session can be switched back to the author later
        // without logging in again.
        SessionToken author = signIn(createAccount("Writer"));
        Post post = posts.createPost("ask me", "50.0", "30.0", "regular", "overall", "common", "private_comments", 25, null, false, null);
        signIn(createAccount("Asker"));
        int askerId = ApplicationState.getCurrentSession().getUserId();
        // Passes 0 for the thread argument. The answer below passes the first comment's thread
        // start id instead, which puts it in the same thread.
        Comment first = comments.createPrivateComment(post.getId(), "first thread", 0);
        signIn(createAccount("Other"));
        Comment second = comments.createPrivateComment(post.getId(), "second thread", 0);
        // Switching back to the author makes the answer come from the post's owner.
        ApplicationState.getCurrentSession().setSessionToken(author);
        Thread.sleep(1100); // dates travel in whole seconds: the answer is the newest of its thread
        Comment answer = comments.createPrivateComment(post.getId(), "answer", first.getThreadStartId());

        // The post is stored locally before the comment tasks run.
        new PostDBManager(ApplicationState.getContext()).createOrUpdate(post);
        // The first comment's id doubles as the id of its thread, as the comparison with
        // getThreadStartId below also assumes.
        for (int thread : new int[]{first.getId(), second.getId()}) {
            PostDBManagerTest.run(new GetThreadCommentsTask().forThreadId(thread).withParams(post.getId()).page(GetCommentsTask.PAGE.FIRST));
        }

        CommentDBManager db = new CommentDBManager(ApplicationState.getContext());
        // Three comments are stored: the two that open threads and the answer.
        assertEquals(3, db.getByPost(post.getId()).size());
        // One entry per thread, which is its newest comment: two threads give two entries.
        List<Comment> threads = db.getThreads(post.getId());
        assertEquals(2, threads.size());
        // No order of threads is assumed; the entry for the first thread is picked by its thread
        // start id.
        Comment newest = threads.get(0).getThreadStartId() == first.getId() ? threads.get(0) : threads.get(1);
        assertEquals(answer.getId(), newest.getId());
        assertEquals("answer", newest.getContent());
        assertEquals(post.getId(), newest.getPostId());
        // By post and asker, the asker's thread holds the opening comment and the answer, so two
        // comments.
        List<Comment> thread = db.getThreadComments(post.getId(), askerId);
        assertEquals(2, thread.size());
        // Read by thread id alone, the same thread also gives two comments.
        assertEquals(2, db.getThreadComments(first.getId()).size());
    }

    @Test
    public void privateCommentsACommenterLoadsAreStoredForOfflineUse() throws Throwable {
        ErrorHandler handler = new ErrorHandler(ApplicationState.getContext());
        signIn(createAccount("Host"));
        Post post = new PostsNetworkManager(ApplicationState.getApiManager(), handler)
                .createPost("private please", "50.0", "30.0", "regular", "overall", "common", "private_comments", 25, null, false, null);
        new PostDBManager(ApplicationState.getContext()).createOrUpdate(post);
        signIn(createAccount("Guest"));
        int guestId = ApplicationState.getCurrentSession().getUserId();
        new CommentsNetworkManager(ApplicationState.getApiManager(), handler).createPrivateComment(post.getId(), "just us", 0);

        // The guest loads their own private comments, which is the path that should store them for
        // offline reading.
        PostDBManagerTest.run(new GetPrivateCommentsTask().forUserId(guestId).withParams(post.getId()).page(GetCommentsTask.PAGE.FIRST));

        // Read back for the same post and guest id that the task was given.
        List<Comment> stored = new CommentDBManager(ApplicationState.getContext()).getThreadComments(post.getId(), guestId);
        assertEquals(1, stored.size());
        assertEquals("just us", stored.get(0).getContent());
    }
}
