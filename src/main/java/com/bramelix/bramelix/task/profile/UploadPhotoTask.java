/*
 * Uploads a local image file to the user's gallery, then requests the photo list again before
 * emitting a single null and completing. The image path and camera flag come from withParam and
 * must be set before the task runs. Only NetworkError is caught and forwarded to onError.
 */
package com.bramelix.bramelix.task.profile;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;

import java.io.File;

import retrofit.mime.TypedFile;

import rx.Subscriber;

public class UploadPhotoTask extends Task<Void> {

    private String mChosenImage;
    private boolean mIsTakenFromCamera;

    private ProfileNetworkManager mProfileNetworkManager;
    private UserDBManager mUserDBManager;

    public UploadPhotoTask() {
        Context context = ApplicationState.getContext();
        mProfileNetworkManager = new ProfileNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(context));
        mUserDBManager = new UserDBManager(context);
    }

    /**
     * Returns this for chaining; isTakenFromCamera is passed unchanged to the upload call.
     */
    public UploadPhotoTask withParam(String chosenImage, boolean isTakenFromCamera) {
        this.mChosenImage = chosenImage;
        this.mIsTakenFromCamera = isTakenFromCamera;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            // The MIME type is fixed to image/jpeg for every file, and new File only wraps the
            // path string. If withParam was never called, mChosenImage is null here.
            TypedFile typedFile = new TypedFile("image/jpeg", new File(mChosenImage));
            mProfileNetworkManager.uploadPhotoToGallery(typedFile, mIsTakenFromCamera);
            mProfileNetworkManager.getPhotos();

            subscriber.onNext(null);
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        }
    }


}
