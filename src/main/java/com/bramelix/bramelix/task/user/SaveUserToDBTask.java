/*
 * Writes one User to the local database with UserDBManager.createOrUpdate, then signals success as
 * a null item and completion. A SQLException is printed and sent to onError. withParam sets the
 * user beforehand.
 */
package com.bramelix.bramelix.task.user;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class SaveUserToDBTask extends Task<Void> {

    private final UserDBManager mUserDBManager;

    private User mUser;


    public SaveUserToDBTask() {

        super();

        Context context = ApplicationState.getContext();
        mUserDBManager = new UserDBManager(context);
    }

    public SaveUserToDBTask withParam(User user) {

        this.mUser = user;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {

        try {

            // Running the task again for the same user goes through this same createOrUpdate call;
            // there is no separate insert path here.
            mUserDBManager.createOrUpdate(mUser);

            subscriber.onNext(null);
            subscriber.onCompleted();

        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

}
