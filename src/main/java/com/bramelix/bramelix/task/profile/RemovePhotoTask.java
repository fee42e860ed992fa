/*
 * Deletes one gallery photo on the server, then its cached row in the local photo table, using the
 * id set with forId. The server call runs first, so a NetworkError leaves the local row untouched.
 * An SQLException after a successful server delete still reaches onError. Success is signalled by
 * onCompleted alone, with no onNext emission.
 */
package com.bramelix.bramelix.task.profile;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.database.manager.PhotoDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class RemovePhotoTask extends Task<Void> {

    /**
     * Defaults to 0 if forId is never called.
     */
    private int mPhotoId;

    private final ProfileNetworkManager mProfileNetworkManager;
    private final PhotoDBManager mPhotoDBManager;

    public RemovePhotoTask() {
        Context context = ApplicationState.getContext();
        mProfileNetworkManager = new ProfileNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(context));
        mPhotoDBManager = new PhotoDBManager(context);
    }

    public RemovePhotoTask forId(int photoId) {
        this.mPhotoId = photoId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            mProfileNetworkManager.removePhoto(mPhotoId);
            mPhotoDBManager.deleteByPhotoId(mPhotoId);

            subscriber.onCompleted();
        } catch (NetworkError | SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
