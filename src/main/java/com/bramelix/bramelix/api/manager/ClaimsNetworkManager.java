/*
 * Files and withdraws claims against posts for the current session, and converts any failure into
 * a thrown NetworkError through ErrorHandler.
 */
package com.bramelix.bramelix.api.manager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Claim;
import com.bramelix.bramelix.api.model.ClaimKind;

public class ClaimsNetworkManager extends NetworkManager {

    public ClaimsNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    /**
     * The claim kind is sent as its toString() text. A null claimKind throws inside the try, so it
     * also ends up as a NetworkError.
     */
    public Claim createClaim(int postId, ClaimKind claimKind) throws NetworkError {
        try {
            return mApiManager.getClaimsApiService().createClaim(createAuthorizationHeader(
                    ApplicationState.getCurrentSession().getSessionToken()), postId, claimKind.toString());
        } catch (Exception exception) {
            throw mErrorHandler.handleError(exception);
        }
    }

    /**
     * Removes the claim by post id alone; returns null on success because the result type is Void.
     */
    public Void deleteClaim(int postId) throws NetworkError {
        try {
            return mApiManager.getClaimsApiService().deleteClaim(createAuthorizationHeader(
                    ApplicationState.getCurrentSession().getSessionToken()), postId);
        } catch (Exception exception) {
            throw mErrorHandler.handleError(exception);
        }

    }

}
