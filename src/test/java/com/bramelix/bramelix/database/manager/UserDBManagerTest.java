/*
 * Checks that the friendship status stored for another user follows requests and blocks from both
 * sides. It also checks that being blocked removes that user's stored posts. Other creates a post
 * that is written to the local store. Me then loads Other with GetUserTask and sends a friendship
 * request. After Other blocks Me, Me reloads Other and blocks back. Each status is read from
 * UserDBManager only after the task that changes it has finished.
 */
package com.bramelix.bramelix.database.manager;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.FriendsNetworkManager;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.task.block.BlockUserTask;
import com.bramelix.bramelix.task.friendship.SendFriendshipRequestTask;
import com.bramelix.bramelix.task.user.GetUserTask;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UserDBManagerTest extends AppTestBase {

    @Test
    public void friendshipStatusFollowsRequestsAndBlocks() throws Throwable {
        ErrorHandler handler = new ErrorHandler(ApplicationState.getContext());
        PostsNetworkManager posts = new PostsNetworkManager(ApplicationState.getApiManager(), handler);
        SessionToken other = signIn(createAccount("Other"));
        int otherId = ApplicationState.getCurrentSession().getUserId();
        PostDBManager postDb = new PostDBManager(ApplicationState.getContext());
        // The post is stored directly so the count before the block is 1 and the drop to 0
        // afterwards can be seen.
        postDb.createOrUpdate(posts.createPost("mine", "50.0", "30.0", "regular", "overall", "common", "public_comments", 25, null, false, null));
        SessionToken me = signIn(createAccount("Me"));
        int myId = ApplicationState.getCurrentSession().getUserId();

        UserDBManager db = new UserDBManager(ApplicationState.getContext());
        // Loading the user stores the row; before any request its status is "none".
        PostDBManagerTest.run(new GetUserTask().forId(otherId));
        assertEquals("none", db.getUser(otherId).getFriendshipStatus());
        PostDBManagerTest.run(new SendFriendshipRequestTask().withParam(otherId));
        assertEquals("pending", db.getUser(otherId).getFriendshipStatus());
        assertEquals(1, postDb.getPostsForUser(otherId, null).size());

        // Other's block goes straight to the server through the network manager, so Me's store
        // learns of it only through the reload below.
        ApplicationState.getCurrentSession().setSessionToken(other);
        new FriendsNetworkManager(ApplicationState.getApiManager(), handler).blockUser(myId);
        ApplicationState.getCurrentSession().setSessionToken(me);
        // The reload is what brings "blocked_by_other" into the store and clears Other's stored
        // post.
        PostDBManagerTest.run(new GetUserTask().forId(otherId));
        assertEquals("blocked_by_other", db.getUser(otherId).getFriendshipStatus());
        assertEquals(0, postDb.getPostsForUser(otherId, null).size());
        // Once both sides have blocked, the stored status becomes "both_blocked".
        PostDBManagerTest.run(new BlockUserTask().withParam(otherId));
        assertEquals("both_blocked", db.getUser(otherId).getFriendshipStatus());
    }
}
