/*
 * Wraps the session service: signing in with credentials or a Facebook access token, signing out,
 * and registering a GCM push token for this device. The two login calls send no authorization
 * header and return a SessionToken, while logout and sendGcmKey need a current session in
 * ApplicationState to build one. Any exception is rethrown as the result of
 * mErrorHandler.handleError.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.SessionToken;

public class SessionNetworkManager extends NetworkManager {

    /**
     * Device type sent alongside every GCM token registration from this class.
     */
    private final static String DEVICE_TYPE = "android";

    public SessionNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    public SessionToken login(String login, String password) throws NetworkError {
        try {
            // login and password go out as given, with no header.
            return mApiManager.getSessionApiService().login(login, password);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public SessionToken loginWithFb(String fbAccessToken) throws NetworkError {
        try {
            return mApiManager.getSessionApiService().loginWithFb(fbAccessToken);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Void logout() throws NetworkError {
        try {
            // Builds the header from the session being ended, so ApplicationState must still hold
            // that session when this is called.
            return mApiManager.getSessionApiService().logout(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()));
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Void sendGcmKey(String gcmToken) throws NetworkError {
        try {
            // The GCM token is paired with DEVICE_TYPE and the session header.
            return mApiManager.getSessionApiService().sendGcmKey(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), gcmToken, DEVICE_TYPE);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
