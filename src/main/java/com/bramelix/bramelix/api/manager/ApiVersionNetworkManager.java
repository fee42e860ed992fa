/*
 * Fetches the server's API version through the version service, with no authorization header or
 * session lookup; any exception is converted by ErrorHandler and the resulting NetworkError is
 * thrown.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ApiVersion;

public class ApiVersionNetworkManager extends NetworkManager {

    public ApiVersionNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    public ApiVersion getApiVersionNumber() throws NetworkError {
        try {
            return mApiManager.getVersionApiService().getApiVersion();
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
