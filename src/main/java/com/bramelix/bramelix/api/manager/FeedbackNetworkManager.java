/*
 * Sends an email and a feedback message to the API with no authorization header. A failure is
 * printed, then passed to ErrorHandler, whose NetworkError is thrown; success returns null.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;

public class FeedbackNetworkManager extends NetworkManager {

    public FeedbackNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    public Void sendFeedback(String email, String message) throws NetworkError {
        try {
            return mApiManager.getFeedbackApiService()
                    .sendFeedback(email, message);
        } catch (Exception e) {
            e.printStackTrace();
            throw mErrorHandler.handleError(e);
        }
    }
}
