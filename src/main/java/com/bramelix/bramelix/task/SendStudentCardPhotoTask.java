/*
 * Uploads a student card photo from a local file path and records the server's result on the
 * current user in the local database. doTask first loads the session user, then uploads the file,
 * attaches the returned photo to that user and saves it. It completes without emitting an item;
 * network and SQL failures both end in onError.
 */
package com.bramelix.bramelix.task;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.StudentCardPhotoNetworkManager;
import com.bramelix.bramelix.api.model.StudCardPhoto;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.UserDBManager;

import java.sql.SQLException;

import rx.Subscriber;

public class SendStudentCardPhotoTask extends Task<Void> {

    private StudentCardPhotoNetworkManager mStudentCardPhotoNetworkManager;
    private UserDBManager mUserDBManager;
    private String mFilePath;

    public SendStudentCardPhotoTask() {
        mStudentCardPhotoNetworkManager = new StudentCardPhotoNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
        mUserDBManager = new UserDBManager(ApplicationState.getContext());
    }

    /**
     * Set before execute; doTask passes the stored path to the upload unchanged, null included.
     */
    public SendStudentCardPhotoTask addPhotoFilePath(String filepath) {
        mFilePath = filepath;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            // The user is read before the upload, so a database failure here stops the task before
            // any network call is made.
            User currentUser = mUserDBManager.getUser(ApplicationState.getCurrentSession().getUserId());
            StudCardPhoto studCardPhoto = mStudentCardPhotoNetworkManager.sendStudentCardPhoto(mFilePath);
            currentUser.setStudCardPhoto(studCardPhoto);
            mUserDBManager.createOrUpdate(currentUser);
            // No onNext is sent, so tasks chained with addTask do not run after this one.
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
