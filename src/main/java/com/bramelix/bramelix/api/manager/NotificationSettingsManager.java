/*
 * Reads and updates the notification settings through the settings API service. Both calls add the
 * session's authorization header and turn any exception into ErrorHandler's NetworkError.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.NotificationSettings;

public class NotificationSettingsManager extends NetworkManager {

    public NotificationSettingsManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    public NotificationSettings getNotificationSettings() throws NetworkError {
        try {
            return mApiManager.getNotificationSettingsApiService().getNotificationSetings(createAuthorizationHeader(
                    ApplicationState.getCurrentSession().getSessionToken()));
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * The nine flags are passed by position, so their order must match the service method's
     * parameters exactly; swapping two would save each setting under the other's name. The
     * service's reply is returned, not the argument object.
     */
    public NotificationSettings changeNotificationSettings(NotificationSettings notificationSettings) throws NetworkError {
        try {
            return mApiManager.getNotificationSettingsApiService().changeNotificationSettings(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                    notificationSettings.isPrivateMessage(),
                    notificationSettings.isLike(),
                    notificationSettings.isDislike(),
                    notificationSettings.isComment(),
                    notificationSettings.isClaim(),
                    notificationSettings.isPostMention(),
                    notificationSettings.isPublicCommentMention(),
                    notificationSettings.isAnswerInPrivateComment(),
                    notificationSettings.isPostAfterLongPeriod());
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
