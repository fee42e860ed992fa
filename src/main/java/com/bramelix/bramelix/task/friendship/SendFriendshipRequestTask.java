/*
 * Sends a friendship request to a user on the server, then marks the locally stored user as
 * "pending", saves it and emits it. withParam sets the user id before the task runs. Local state
 * changes only after the server call succeeds.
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
 * Task to make a user's friendship request.
 */
public class SendFriendshipRequestTask extends Task<User> {

    private FriendsNetworkManager mFriendsNetworkManager;
    private UserDBManager mUserDBManager;
    private int mUserId;

    public SendFriendshipRequestTask() {
        Context context = ApplicationState.getContext();
        mFriendsNetworkManager = new FriendsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mUserDBManager = new UserDBManager(context);
    }

    /**
     * Stores the target user id and returns this for chaining.
     */
    public SendFriendshipRequestTask withParam(int userId) {
        mUserId = userId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super User> subscriber) {
        try {
            // A NetworkError here leaves the local user untouched and sends only onError.
            mFriendsNetworkManager.createFriendship(mUserId);

            // The user must already be in the local database, since the returned object is used
            // directly.
            User user = mUserDBManager.getUser(mUserId);
            user.setFriendshipStatus("pending");

            // The user is saved before onNext, so on a SQLException the subscriber gets only
            // onError.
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
