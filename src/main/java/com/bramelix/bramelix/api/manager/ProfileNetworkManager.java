/*
 * Wraps the profile endpoints of mApiManager's profile service: reading the signed-in user and
 * their photo gallery, registration and confirmation, and profile and email updates. Calls that
 * act on the signed-in account build an authorization header from the session token in
 * ApplicationState, while registerNewProfile, confirmProfile, resendConfirmationCode and the token
 * overload of updateProfile send none. Each method catches any exception and throws the result of
 * mErrorHandler.handleError, printing the stack trace first from updateProfile(String) onward.
 * Methods typed Void return no data, so success is a return without exception.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Photo;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.utils.profile.ProfileUpdateHolder;

import retrofit.mime.TypedFile;

/**
 * ProfileNetworkManager
 */
public class ProfileNetworkManager extends NetworkManager {

    public ProfileNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    /**
     * Get user's profile that is signed in now
     */
    public User getProfile() throws NetworkError {
        try {
            // The session lookup is inside the try, so a missing session is converted by the error
            // handler like any request failure.
            return mApiManager.getProfileApiService().getProfile(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()));
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * Get user's Photo collection
     */
    public ModelList<Photo> getPhotos() throws NetworkError {
        try {
            return mApiManager.getProfileApiService().getPhotos(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()));
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * Remove Photo from collection
     *
     */
    public Void removePhoto(int photoId) throws NetworkError {
        try {
            // photoId is sent as an int together with the session header.
            return mApiManager.getProfileApiService().removePhoto(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), photoId);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }


    /**
     * Register new profile by passing email and password
     *
     * @param email    - user's email
     * @param password - user's password
     */
    public Void registerNewProfile(String email, String password, String passwordConfirmation, String birthday, String gender, String nickname) throws NetworkError {
        try {
            // All six fields are sent as given, with no header and no local comparison of password
            // and passwordConfirmation.
            return mApiManager.getProfileApiService().createProfile(email, password, passwordConfirmation, birthday, gender, nickname);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Void updateProfile(String token) throws NetworkError {
        try {
            // This overload sends only the given token, without building an authorization header.
            return mApiManager.getProfileApiService().updateProfile(token);
        } catch (Exception e) {
            e.printStackTrace();
            throw mErrorHandler.handleError(e);
        }
    }


    /**
     * Chooses between two service overloads depending on whether the holder has an avatar.
     */
    public User updateProfile(ProfileUpdateHolder updateHolder) throws NetworkError {
        User res = null;
        try {
            // With an avatar, the avatar and isTakenFromCamera flag are sent but the nickname is
            // not; the other branch sends the nickname and no avatar.
            if (updateHolder.getAvatar() != null) {
                // A null gender is sent as null, so toString is only called on a set value.
                res = mApiManager.getProfileApiService().updateProfile(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                        updateHolder.getAvatar(),
                        updateHolder.getFirstName(),
                        updateHolder.getLastName(),
                        updateHolder.getDescription(),
                        updateHolder.getCurrentPassword(),
                        updateHolder.getNewPassword(),
                        updateHolder.getConfirmPassword(),
                        updateHolder.getGender() != null ? updateHolder.getGender().toString() : null,
                        updateHolder.isTakenFromCamera());
            } else {
                res = mApiManager.getProfileApiService().updateProfile(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                        updateHolder.getFirstName(),
                        updateHolder.getLastName(),
                        updateHolder.getDescription(),
                        updateHolder.getCurrentPassword(),
                        updateHolder.getNewPassword(),
                        updateHolder.getConfirmPassword(),
                        updateHolder.getNickname(),
                        updateHolder.getGender() != null ? updateHolder.getGender().toString() : null);
            }
            // res is null here only if the service returned null; failures leave through the catch
            // instead.
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            throw mErrorHandler.handleError(e);
        }
    }

    public Void confirmProfile(String email, String code) throws NetworkError {
        try {
            // Sends the email and code without a session header.
            return mApiManager.getProfileApiService().confirmProfile(email, code);
        } catch (Exception e) {
            e.printStackTrace();
            throw mErrorHandler.handleError(e);
        }
    }

    public Void uploadPhotoToGallery(final TypedFile typedFile, boolean paramsTakenFromCamera) throws NetworkError {
        try {
            // typedFile is forwarded as built by the caller, along with the camera flag.
            return mApiManager.getProfileApiService().uploadPhotoToGallery(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), typedFile, paramsTakenFromCamera);
        } catch (Exception e) {
            e.printStackTrace();
            throw mErrorHandler.handleError(e);
        }
    }

    public Void resendConfirmationCode(String email) throws NetworkError {
        try {
            return mApiManager.getProfileApiService().resendConfirmationCode(email);
        } catch (Exception e) {
            e.printStackTrace();
            throw mErrorHandler.handleError(e);
        }
    }


    public Void changeEmail(String oldEmail, String newEmail) throws NetworkError {
        try {
            // Both the old and new addresses are sent with the session header.
            return mApiManager.getProfileApiService().changeEmail(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), oldEmail, newEmail);
        } catch (Exception e) {
            e.printStackTrace();
            throw mErrorHandler.handleError(e);
        }
    }
}
