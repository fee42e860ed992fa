/*
 * Removes the friendship with a user on the server, then sets the locally stored user's status to
 * "none", emits that user and saves it. withParams must set the user id before the task runs. If
 * the server call throws NetworkError, the local user is left unchanged.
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
 * Task to remove a user's friendship.
 */
public class RemoveFriendshipTask extends Task<User> {

    private FriendsNetworkManager mFriendsNetworkManager;
    private UserDBManager mUserDBManager;

    private int mUserId;

    public RemoveFriendshipTask() {
        Context context = ApplicationState.getContext();
        mFriendsNetworkManager = new FriendsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mUserDBManager = new UserDBManager(context);
    }

    @Override
    protected void doTask(Subscriber<? super User> subscriber) {
        try {
            // This must succeed before any local change; a NetworkError skips the update and the
            // emit.
            mFriendsNetworkManager.removeFriendship(mUserId);

            // The user is expected to be stored locally already, since the returned object is used
            // directly.
            User user = mUserDBManager.getUser(mUserId);
            user.setFriendshipStatus("none");

            // The user is emitted before it is saved, so a SQLException from createOrUpdate
            // reaches onError after onNext.
            subscriber.onNext(user);
            mUserDBManager.createOrUpdate(user);

            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * Stores the user id and returns this for chaining.
     */
    public RemoveFriendshipTask withParams(int userId) {
        mUserId = userId;
        return this;
    }
}
