/*
 * Downloads the full list of blocked users page by page. Each page is saved to the local database
 * and merged into a map keyed by user id. After every page the subscriber receives a new list of
 * all users gathered so far, so results arrive progressively. Completion follows the last page;
 * network and SQL errors go to onError.
 */
package com.bramelix.bramelix.task.block;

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

public class GetBlockedUsers extends Task<List<User>> {

    private UserDBManager mUserDBManager;
    private FriendsNetworkManager mFriendsNetworkManager;
    /**
     * Keyed by id so a user seen on more than one page appears once; HashMap values come out in no
     * fixed order.
     */
    private Map<Integer, User> mUsersMap;

    public GetBlockedUsers() {
        Context context = ApplicationState.getContext();
        mUserDBManager = new UserDBManager(context);
        mFriendsNetworkManager = new FriendsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mUsersMap = new HashMap<>();
    }

    @Override
    protected void doTask(Subscriber<? super List<User>> subscriber) {
        try {
            // Cleared on each run so a re-executed instance does not keep users from an earlier
            // run.
            mUsersMap.clear();
            ModelList<User> blockedListModel = new ModelList<>();
            // Loops while the reported current page is below the total. For example, a first
            // response of page 1 of 3 leads to requests for pages 2 and 3, giving three emissions
            // in all.
            do {
                // Requests the page after the one the last response reported, starting from the
                // page of a new empty ModelList.
                blockedListModel = mFriendsNetworkManager.getBlockedUsers(blockedListModel.getCurrentPage() + 1);
                mUserDBManager.createOrUpdate(blockedListModel.getData());
                for (User user : blockedListModel.getData()) {
                    mUsersMap.put(user.getId(), user);
                }

                // A fresh copy is sent each time, so a list the subscriber already holds is not
                // changed by later pages.
                subscriber.onNext(new ArrayList<>(mUsersMap.values()));

            } while (blockedListModel.getCurrentPage() < blockedListModel.getTotalPages());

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
