/*
 * Sends an abuse report naming an author id and a reason to the violation service, with the
 * current session's authorization header.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;

/**
 * ViolationNetworkManager
 */
public class ViolationNetworkManager extends NetworkManager {

    public ViolationNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    /**
     * Report Abuse about certain User or post
     *
     */
    public Void reportAbuse(int authorId, String reason) throws NetworkError {
        try {
            // The service is reached through ApplicationState.getApiManager() instead of the
            // mApiManager given to the constructor, while errors still go through the injected
            // mErrorHandler.
            return ApplicationState.getApiManager().getViolationApiService().reportAbuse(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), authorId, reason);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
