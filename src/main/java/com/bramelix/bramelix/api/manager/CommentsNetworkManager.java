/*
 * Reads and posts public and private comments on a post, and reads comment threads. Each call is
 * authorized with the current session token, and any exception is rethrown as the NetworkError
 * from ErrorHandler. A private comment either starts a new thread or answers an existing one,
 * depending on threadStartId.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.ModelList;

public class CommentsNetworkManager extends NetworkManager {

    public CommentsNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    public Comment createPublicComment(int postId, String comment) throws NetworkError {
        try {
            return mApiManager.getCommentsApiService()
                    .createPublicComment(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            postId, comment);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * The public and private lists take the same arguments; only the service method called
     * differs.
     */
    public ModelList<Comment> getPublicComments(int postId, int page) throws NetworkError {
        try {
            return mApiManager.getCommentsApiService()
                    .getPublicComments(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            postId, page);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * A threadStartId of 0 means no thread and is passed as null rather than the text 0. Any other
     * id is sent as its decimal string, so 15 becomes "15".
     */
    public Comment createPrivateComment(int postId, String comment, int threadStartId) throws NetworkError {
        try {
            return mApiManager.getCommentsApiService()
                    .createPrivateComment(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            postId, comment, threadStartId == 0 ? null : String.valueOf(threadStartId));
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public ModelList<Comment> getPrivateComments(int postId, int page) throws NetworkError {
        try {
            return mApiManager.getCommentsApiService()
                    .getPrivateComments(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            postId, page);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * Unlike the other calls here, this service method takes the post id, thread id and page as
     * strings, so each int is converted with String.valueOf; page 2 becomes "2".
     */
    public ModelList<Comment> getThreadComments(int postId, int threadId, int page) throws NetworkError {
        try {
            return mApiManager.getCommentsApiService()
                    .getThreadComments(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            String.valueOf(postId), String.valueOf(threadId), String.valueOf(page));
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
