/*
 * Looks up users for mentions, either in a post or in the comments of a given post, passing the
 * param text and a page number. Both calls authorize with the current session token and rethrow
 * failures as ErrorHandler's NetworkError.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.User;

public class MentionsNetworkManager extends NetworkManager {

    public MentionsNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    public ModelList<User> getPostMentions(String param, int page) throws NetworkError {
        try {
            // The service expects the page as a string, so page 2 is sent as "2".
            return mApiManager.getMentionsApiService().getPostMentions(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                    param, String.valueOf(page));
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public ModelList<User> getPostCommentMentions(int postId, String param, int page) throws NetworkError {
        try {
            // The post id and the page are both converted to strings; param goes to the service
            // unchanged.
            return mApiManager.getMentionsApiService().getPostCommentMentions(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                    String.valueOf(postId), param, String.valueOf(page));
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
