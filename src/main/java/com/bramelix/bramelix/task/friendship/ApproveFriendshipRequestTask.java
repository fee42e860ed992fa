/*
 * Accepts a friendship request from a user on the server, then sets the stored user's status to
 * "accepted", saves it and emits it. withParam must set the user id before the task runs. The
 * local update happens only after the server call returns without error.
 */
package com.bramelix.bramelix.task.friendship;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.FriendsNetworkManager;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

/**
 * Task to accept user's friendship request.
 */
public class ApproveFriendshipRequestTask extends Task<User> {

    private FriendsNetworkManager mFriendsNetworkManager;
    private UserDBManager mUserDBManager;

    private int mUserId;

    public ApproveFriendshipRequestTask() {
        Context context = ApplicationState.getContext();
        mFriendsNetworkManager = new FriendsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mUserDBManager = new UserDBManager(context);
    }

    /**
     * Stores the requesting user's id and returns this for chaining.
     */
    public ApproveFriendshipRequestTask withParam(int userId) {
        mUserId = userId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super User> subscriber) {
        try {
            // A NetworkError here leaves the local user unchanged, and nothing is emitted.
            mFriendsNetworkManager.approveFriendship(mUserId);

            // The user is expected to be stored locally already, since the returned object is used
            // directly.
            User user = mUserDBManager.getUser(mUserId);
            user.setFriendshipStatus("accepted");
            // The user is saved before it is emitted, so a database failure produces only onError
            // and no value.
            mUserDBManager.createOrUpdate(user);

            subscriber.onNext(user);
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
