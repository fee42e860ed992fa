/*
 * Blocks another user on the server and mirrors the result locally. Once the network call
 * succeeds, it loads that user from the local database, moves the friendship status to its blocked
 * form, saves the user, deletes that user's stored comments and emits the updated user. Network
 * and SQL failures go to onError, and a failed network call leaves local data untouched.
 */
package com.bramelix.bramelix.task.block;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.FriendsNetworkManager;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.CommentDBManager;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class BlockUserTask extends Task<User> {

    private UserDBManager mUserDBManager;
    private PostDBManager mPostDBManager;
    private CommentDBManager mCommentDBManager;
    private FriendsNetworkManager mFriendsNetworkManager;
    private int mUserId;

    public BlockUserTask() {
        Context context = ApplicationState.getContext();
        mPostDBManager = new PostDBManager(context);
        mUserDBManager = new UserDBManager(context);
        mCommentDBManager = new CommentDBManager(context);
        mFriendsNetworkManager = new FriendsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
    }

    /**
     * This is an overload taking an int, not an override of Task.withParam(Object), so a chained
     * task's item is never fed in here; the id must be set directly before execute.
     */
    public BlockUserTask withParam(int userId) {
        mUserId = userId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super User> subscriber) {
        try {
            // The server is called first, so the local status only changes after the block
            // succeeds there.
            mFriendsNetworkManager.blockUser(mUserId);

            User user = mUserDBManager.getUser(mUserId);
            // "none" becomes "blocked" and "blocked_by_other" becomes "both_blocked"; any other
            // status, such as one that is already blocked, is saved unchanged.
            switch (user.getFriendshipStatus()) {
                case "none":
                    user.setFriendshipStatus("blocked");
                    break;
                case "blocked_by_other":
                    user.setFriendshipStatus("both_blocked");
                    break;
            }

            mUserDBManager.createOrUpdate(user);
            // Removes comments written by the blocked user from the local store.
            mCommentDBManager.removeByUserId(mUserId);

            subscriber.onNext(user);
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            subscriber.onError(networkError);
            networkError.printStackTrace();
        } catch (SQLException e) {
            subscriber.onError(e);
            e.printStackTrace();
        }
    }
}
