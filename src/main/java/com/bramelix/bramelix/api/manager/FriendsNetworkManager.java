/*
 * Wraps the friendship endpoints: searching friends, incoming and outgoing requests, and sending,
 * approving and removing friendships. It also covers blocking, unblocking and listing blocked
 * users. Every method authorizes with the current session token and rethrows any exception as the
 * NetworkError built by ErrorHandler. Methods typed Void return null on success.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.User;

public class FriendsNetworkManager extends NetworkManager {

    public FriendsNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    /**
     * The service takes the search text before the page, the reverse of this method's parameter
     * order, so the two are swapped here.
     */
    public ModelList<User> getFriends(int page, String searchParam) throws NetworkError {
        try {
            return mApiManager.getFriendsApiService()
                    .getFriends(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            searchParam, page);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * Inbox and outbox differ only in the service method called.
     */
    public ModelList<User> getFriendshipInbox(int page) throws NetworkError {
        try {
            return mApiManager.getFriendsApiService()
                    .getFriendshipInbox(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            page);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public ModelList<User> getFriendshipOutbox(int page) throws NetworkError {
        try {
            return mApiManager.getFriendsApiService()
                    .getFriendshipOutbox(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            page);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * Sending a request maps to sendFriendshipRequest. The empty string third argument is passed
     * as is, as it also is in approveFriendship and blockUser.
     */
    public Void createFriendship(int userId) throws NetworkError {
        try {
            return mApiManager.getFriendsApiService()
                    .sendFriendshipRequest(createAuthorizationHeader(ApplicationState.getCurrentSession()
                            .getSessionToken()), userId, "");
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Void approveFriendship(int userId) throws NetworkError {
        try {
            return mApiManager.getFriendsApiService()
                    .approveFriendship(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            userId, "");
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * removeFriendship and unblockUser take only the user id, with no empty string argument.
     */
    public Void removeFriendship(int userId) throws NetworkError {
        try {
            return mApiManager.getFriendsApiService()
                    .removeFriendship(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            userId);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Void blockUser(int userId) throws NetworkError {
        try {
            return mApiManager.getFriendsApiService()
                    .blockUser(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            userId, "");
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Void unblockUser(int userId) throws NetworkError {
        try {
            return mApiManager.getFriendsApiService()
                    .unblockUser(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            userId);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * Returns one page of blocked users as a ModelList, in the same way as the other list methods.
     */
    public ModelList<User> getBlockedUsers(int page) throws NetworkError {
        try {
            return mApiManager.getFriendsApiService()
                    .getBlockedUsers(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            page);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
