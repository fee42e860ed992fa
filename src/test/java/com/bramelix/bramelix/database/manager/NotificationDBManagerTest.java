/*
 * Checks the local notification store against a running server. Two accounts are set up so that
 * the author receives two vote notifications and one connection notification. The author's token
 * is then put back and GetNotificationsTask loads the notifications into the store.
 * NotificationDBManager is then read with and without a type filter, and the test expects a vote
 * on a post that is not stored locally to be left out of those reads. Finally every row is marked
 * read, and the rows of a deleted post are purged.
 */
package com.bramelix.bramelix.database.manager;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.FriendsNetworkManager;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.Notification;
import com.bramelix.bramelix.api.model.NotificationType;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.api.model.VoteKind;
import com.bramelix.bramelix.task.notification.GetNotificationsTask;
import com.bramelix.bramelix.task.notification.MarkAllNotificationAsReadTask;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class NotificationDBManagerTest extends AppTestBase {

    @Test
    public void storedNotificationsAreFilteredByTypeAndLocalPostAndMarkedRead() throws Throwable {
        new DBManager(ApplicationState.getContext()).clearTables(); // the stored rows outlive a test
        ErrorHandler handler = new ErrorHandler(ApplicationState.getContext());
        PostsNetworkManager posts = new PostsNetworkManager(ApplicationState.getApiManager(), handler);
        // The author's token is kept so the session can be switched back at the step that loads
        // notifications.
        SessionToken author = signIn(createAccount("Owner"));
        int authorId = ApplicationState.getCurrentSession().getUserId();
        Post kept = posts.createPost("kept", "50.0", "30.0", "regular", "overall", "common", "public_comments", 25, null, false, null);
        Post notLocal = posts.createPost("elsewhere", "50.0", "30.0", "regular", "overall", "common", "public_comments", 25, null, false, null);
        // Fan is signed in from here on, so the two votes and the friendship request are sent by
        // Fan and each one yields a notification for the author.
        signIn(createAccount("Fan"));
        posts.votePost(kept.getId(), VoteKind.LIKE);
        posts.votePost(notLocal.getId(), VoteKind.DISLIKE);
        new FriendsNetworkManager(ApplicationState.getApiManager(), handler).createFriendship(authorId);

        // Only the token is swapped back, not a new sign-in, so the following network calls act as
        // the author.
        ApplicationState.getCurrentSession().setSessionToken(author);
        NotificationDBManager db = new NotificationDBManager(ApplicationState.getContext());
        // Only the kept post is written to the local post table; notLocal never is, which is what
        // makes its dislike notification drop out of the database reads below.
        new PostDBManager(ApplicationState.getContext()).createOrUpdate(posts.getPostById(kept.getId()));
        // An empty filter list and page 1 fetch every notification; the first emitted item is the
        // list of three: two votes and the connection request.
        List<Object> loaded = PostDBManagerTest.run(new GetNotificationsTask().withFilter(new ArrayList<String>()).page(1));
        assertEquals(3, ((List<?>) loaded.get(0)).size());

        List<Notification> votes = db.getNotifications(Collections.singletonList(NotificationType.VOTE.toString()));
        assertEquals(1, votes.size());
        assertEquals(kept.getId(), votes.get(0).getPostId());
        assertEquals(Notification.STATUS.UNREAD, votes.get(0).getStatus());
        // Digits are stripped before comparing, so the check holds whatever digits the account's
        // nickname carries besides "Fan".
        assertEquals("Fan", votes.get(0).getFromUser().getNickname().replaceAll("\\d", ""));
        assertNotNull(votes.get(0).getCreatedAt());
        // With a null filter no type is excluded. The result is 2 rather than the 3 loaded because
        // the vote on notLocal has no stored post.
        List<Notification> all = db.getNotifications(null);
        assertEquals(2, all.size());

        PostDBManagerTest.run(new MarkAllNotificationAsReadTask());
        for (Notification notification : db.getNotifications(null)) {
            assertEquals(Notification.STATUS.READ, notification.getStatus());
        }
        // Purging for the kept post's id removes its vote notification and leaves the connection,
        // which belongs to no post.
        db.deleteNotificationsForDeletedPosts(Collections.singletonList(kept.getId()));
        all = db.getNotifications(null);
        assertEquals(1, all.size());
        assertEquals(NotificationType.CONNECTION, all.get(0).getNotificationType());
    }
}
