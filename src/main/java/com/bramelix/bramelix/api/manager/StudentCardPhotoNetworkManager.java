/*
 * Uploads a student card photo file to the student card photo service as an authorized multipart
 * request and returns the StudCardPhoto the service sends back. Any exception, including one from
 * building the file part or reading the session, goes through mErrorHandler.handleError.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.StudCardPhoto;

import java.io.File;

import retrofit.mime.TypedFile;

/**
 * StudentCardPhotoNetworkManager.
 */
public class StudentCardPhotoNetworkManager extends NetworkManager {

    public StudentCardPhotoNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    public StudCardPhoto sendStudentCardPhoto(String photoFilePath) throws NetworkError {
        try {
            // The path is wrapped as an image/jpeg part whatever the file's actual format, and the
            // boolean flag sent with it is always true.
            TypedFile imageFile = new TypedFile("image/jpeg", new File(photoFilePath));
            return mApiManager.getStudentCardPhotoApiService().sendStudenCardPhoto(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), imageFile, true);
        } catch (Exception ex) {
            throw mErrorHandler.handleError(ex);
        }
    }
}
