/*
 * Unblocks a user on the server and mirrors the change locally. Once the network call succeeds, it
 * loads the user from the local database, reverses the blocked friendship status, saves the user
 * and emits it. Network and SQL failures reach onError, and a failed network call leaves the
 * stored user as it was.
 */
package com.bramelix.bramelix.task.block;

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

public class UnblockUserTask extends Task<User> {

    private UserDBManager mUserDBManager;
    private FriendsNetworkManager mFriendsNetworkManager;
    private int mUserId;

    public UnblockUserTask() {
        Context context = ApplicationState.getContext();
        mUserDBManager = new UserDBManager(context);
        mFriendsNetworkManager = new FriendsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
    }

    /**
     * This overloads rather than overrides Task.withParam(Object), so in a chain the previous item
     * is not used; set the id before execute.
     */
    public UnblockUserTask withParam(int userId) {
        mUserId = userId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super User> subscriber) {
        try {
            // The server is called first, so the stored status only changes after the unblock
            // succeeds there.
            mFriendsNetworkManager.unblockUser(mUserId);

            User user = mUserDBManager.getUser(mUserId);
            // This is the reverse of BlockUserTask: "both_blocked" drops back to
            // "blocked_by_other" and "blocked" to "none"; any other status is saved unchanged.
            switch (user.getFriendshipStatus()) {
                case "both_blocked":
                    user.setFriendshipStatus("blocked_by_other");
                    break;
                case "blocked":
                    user.setFriendshipStatus("none");
                    break;
            }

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
