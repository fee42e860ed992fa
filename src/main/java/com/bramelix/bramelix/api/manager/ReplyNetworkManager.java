/*
 * Wraps the reply service: creating a reply under a given point id and reading the replies for it
 * one page at a time. Both calls send an authorization header built from ApplicationState's
 * current session token and rethrow any exception as the result of mErrorHandler.handleError.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Reply;

public class ReplyNetworkManager extends NetworkManager {

    public ReplyNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    public Reply createReply(final int pointId, String content) throws NetworkError {
        try {
            // content is passed as given, and the created Reply is whatever the service returns.
            return mApiManager.getReplyApiService().createReply(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), pointId, content);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public ModelList<Reply> getReplies(int pointId, int page) throws NetworkError {
        try {
            // pointId and page go through as ints, unlike the string page sent by
            // PostsNetworkManager.
            return mApiManager.getReplyApiService().getReplies(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), pointId, page);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
