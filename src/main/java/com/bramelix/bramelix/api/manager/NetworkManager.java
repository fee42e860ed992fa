/*
 * Base class of the API managers. It holds the shared ApiManager and ErrorHandler that subclasses
 * call through, and it builds the authorization header from a session token.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.model.SessionToken;

public class NetworkManager {

    private static final String TAG = NetworkManager.class.getSimpleName();

    protected final ApiManager mApiManager;
    protected final ErrorHandler mErrorHandler;

    public NetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        mApiManager = apiManager;
        mErrorHandler = errorHandler;
    }

    /**
     * For the token abc123 this yields Token token="abc123". A null sessionToken throws
     * NullPointerException here.
     */
    protected String createAuthorizationHeader(SessionToken sessionToken) {
        return String.format("Token token=\"%s\"", sessionToken.getToken());
    }
}
