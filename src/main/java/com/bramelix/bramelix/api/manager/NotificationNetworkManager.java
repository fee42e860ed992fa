/*
 * Fetches pages of notifications, optionally filtered, and marks either one notification or all of
 * them as read. Each call is authorized by the current session token, and any failure is rethrown
 * as ErrorHandler's NetworkError.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Notification;

import java.util.List;

public class NotificationNetworkManager extends NetworkManager {

    public NotificationNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    /**
     * The page is sent as a string, so 3 becomes "3"; the filters list is passed to the service
     * unchanged.
     */
    public ModelList<Notification> getNotifications(int page, List<String> filters) throws NetworkError {
        try {
            return mApiManager.getNotificationApiService().getNotifications(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                    String.valueOf(page), filters);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Notification markNotificationAsRead(int notificationId) throws NetworkError {
        try {
            // The notification id is converted to a string. The bare new Object() fills the
            // service's last argument and carries no fields of its own.
            return mApiManager.getNotificationApiService().markNotificationAsRead(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                    String.valueOf(notificationId), new Object());
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * Passes the same fieldless Object argument as the single-notification call; returns null on
     * success.
     */
    public Void markNotificationsAsRead() throws NetworkError {
        try {
            return mApiManager.getNotificationApiService().markNotificationsAsRead(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                    new Object());
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
