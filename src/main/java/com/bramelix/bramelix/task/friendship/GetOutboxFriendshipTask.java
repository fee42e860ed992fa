/*
 * Gathers all outgoing friendship requests in one run, reading pages until the server's reported
 * current page reaches its total. Each page's users are written to the database and added to a map
 * keyed by user id. The whole map is emitted after every page, so the subscriber sees the list
 * grow. The map is cleared when a run starts, so nothing carries over from an earlier run. An
 * error on a later page is reported after earlier pages were already emitted.
 */
package com.bramelix.bramelix.task.friendship;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.FriendsNetworkManager;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * Task to get list of user's outbox requests.
 */
public class GetOutboxFriendshipTask extends Task<List<User>> {

    private FriendsNetworkManager mFriendsNetworkManager;
    private UserDBManager mUserDBManager;

    private Map<Integer, User> mUsersMap;

    public GetOutboxFriendshipTask() {
        Context context = ApplicationState.getContext();
        mFriendsNetworkManager = new FriendsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mUserDBManager = new UserDBManager(context);
        mUsersMap = new HashMap<>();
    }

    @Override
    protected void doTask(Subscriber<? super List<User>> subscriber) {
        try {
            mUsersMap.clear();

            // A new ModelList is used only so that the first request asks for its current page
            // plus one.
            ModelList<User> friendsModelList = new ModelList<>();

            // At least one request is always made. For example, with a total of 2, page 1 is
            // requested, then page 2, and the loop ends.
            do {
                friendsModelList = mFriendsNetworkManager.getFriendshipOutbox(friendsModelList.getCurrentPage() + 1);

                mUserDBManager.createOrUpdate(friendsModelList.getData());

                for (User user : friendsModelList.getData()) {
                    // Putting a user by id replaces any copy from an earlier page, so each user
                    // appears once.
                    mUsersMap.put(user.getId(), user);
                }

                // The list is copied from unordered HashMap values, so its order is not the
                // server's order.
                subscriber.onNext(new ArrayList<>(mUsersMap.values()));
            } while (friendsModelList.getCurrentPage() < friendsModelList.getTotalPages());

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
