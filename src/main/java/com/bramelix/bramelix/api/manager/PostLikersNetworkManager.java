/*
 * Loads one page of the users who liked a post, with each request authorized by the current
 * session token.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Liker;
import com.bramelix.bramelix.api.model.ModelList;

public class PostLikersNetworkManager extends NetworkManager {

    public PostLikersNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    /**
     * id is the post id and is passed with the page straight to the likers service; any exception
     * becomes ErrorHandler's NetworkError.
     */
    public ModelList<Liker> getLikersByPostId(int id, int page) throws NetworkError {
        try {
            return mApiManager.getLikersApiService()
                    .getLikers(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            id, page);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
