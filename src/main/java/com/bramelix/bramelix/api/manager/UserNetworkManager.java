/*
 * Wraps the user service for looking up another user by id: their profile, photos and paged posts,
 * plus a nickname check. The id calls send an authorization header from ApplicationState's current
 * session token, while checkNickname sends none. Every call rethrows any exception as the result
 * of mErrorHandler.handleError.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Photo;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.User;

/**
 * UserNetworkManager
 */
public class UserNetworkManager extends NetworkManager {

    public UserNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    public User getUserById(int id) throws NetworkError {
        try {
            // The id is passed as an int with the session header.
            return mApiManager.getUserApiService().getUserById(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), id);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public ModelList<Photo> getPhotosById(int id) throws NetworkError {
        try {
            return mApiManager.getUserApiService().getPhotos(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), id);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public ModelList<Post> getPostsById(int id, int page) throws NetworkError {
        try {
            // Both id and page are ints, and the page index is forwarded unchanged.
            return mApiManager.getUserApiService().getPosts(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), id, page);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Void checkNickname(String nickname) throws NetworkError {
        try {
            // The Void result carries no data, so the outcome is whether NetworkError is thrown;
            // no session is needed.
            return mApiManager.getUserApiService().checkNickname(nickname);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
