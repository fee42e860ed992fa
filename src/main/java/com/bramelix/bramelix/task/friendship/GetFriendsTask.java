/*
 * Loads the user's friends one page per run, optionally filtered by a query string. Each run emits
 * every friend gathered so far, sorted with the FIRST_LAST_NICKNAME comparator. withPage and
 * withParam set the inputs before each run. The user set and the last page list persist between
 * runs. reset clears the set, the page list and the query so a new search starts empty.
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
import com.bramelix.bramelix.ui.adapter.comparator.FriendsComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

/**
 * Task to get list of user's friends.
 */
public class GetFriendsTask extends Task<List<User>> {

    private FriendsNetworkManager mFriendsNetworkManager;

    private Set<User> mUserSet;
    private ModelList<User> mUserModelList;
    private UserDBManager mUserDBManager;

    private String mQueryString;
    private int mPage;

    public GetFriendsTask() {
        Context context = ApplicationState.getContext();
        mUserDBManager = new UserDBManager(context);
        mFriendsNetworkManager = new FriendsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mUserSet = new LinkedHashSet<>();
        mUserModelList = new ModelList<>();
    }

    @Override
    protected void doTask(Subscriber<? super List<User>> subscriber) {
        try {
            // The fetch is skipped when the page is past the total from the last response. After
            // reset, the gate uses whatever total ModelList.reset leaves behind.
            if (mPage <= mUserModelList.getTotalPages()) {
                mUserModelList = mFriendsNetworkManager.getFriends(mPage, mQueryString);

                // Removing before adding replaces stored users with this page's fresh instances;
                // the set's order does not matter here, because the emitted copy is sorted.
                mUserSet.removeAll(mUserModelList.getData());
                mUserSet.addAll(mUserModelList.getData());

                ArrayList<User> result = new ArrayList<>(mUserSet);
                Collections.sort(result, FriendsComparator.FIRST_LAST_NICKNAME);

                // The result is emitted before the page is saved, so a SQLException from
                // createOrUpdate arrives as onError after onNext.
                subscriber.onNext(result);

                mUserDBManager.createOrUpdate(mUserModelList.getData());
            }
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    public GetFriendsTask withParam(String queryString) {
        mQueryString = queryString;
        return this;
    }

    /**
     * Call this when the query changes, so friends matched by an earlier query are not merged with
     * the new results.
     */
    public void reset() {
        mUserSet.clear();
        mUserModelList.reset();
        mQueryString = null;
    }

    public GetFriendsTask withPage(int page) {
        mPage = page;
        return this;
    }
}
