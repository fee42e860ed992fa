/*
 * Reads one user from the local database by id through UserDBManager, emits it and completes. A
 * SQLException is printed and passed to onError. forId sets the id beforehand.
 */
package com.bramelix.bramelix.task.user;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class GetUserFromDbTask extends Task<User> {

    private UserDBManager mUserDbManager;

    /**
     * Stays 0 if forId is never called.
     */
    private int mUserId;

    public GetUserFromDbTask() {

        super();

        mUserDbManager = new UserDBManager(ApplicationState.getContext());
    }

    public GetUserFromDbTask forId(int userId) {

        this.mUserId = userId;

        return this;
    }

    @Override
    protected void doTask(Subscriber<? super User> subscriber) {

        try {

            User user = mUserDbManager.getUser(mUserId);

            // Whatever getUser returns, null included, is emitted without a check.
            subscriber.onNext(user);
            subscriber.onCompleted();

        } catch (SQLException e) {
            e.printStackTrace();

            subscriber.onError(e);
        }

    }
}
