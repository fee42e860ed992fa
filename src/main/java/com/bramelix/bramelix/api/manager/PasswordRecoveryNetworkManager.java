/*
 * Starts password recovery for an email address, and sets a new password using a recovery token
 * plus a confirmation. Neither call sends an authorization header. Each failure is printed, then
 * converted by ErrorHandler into a thrown NetworkError.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;

public class PasswordRecoveryNetworkManager extends NetworkManager {
    public PasswordRecoveryNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    public Void recover(String email) throws NetworkError {
        try {
            return mApiManager.getPasswordRecoveryApiService()
                    .recover(email);
        } catch (Exception e) {
            e.printStackTrace();
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * All three strings go to the service unchanged; nothing here checks that the password and the
     * confirmation match.
     */
    public Void saveNewPassword(String token, String newPassword, String confirmation) throws NetworkError {
        try {
            return mApiManager.getPasswordRecoveryApiService()
                    .setNewPassword(token, newPassword, confirmation);
        } catch (Exception e) {
            e.printStackTrace();
            throw mErrorHandler.handleError(e);
        }
    }
}
