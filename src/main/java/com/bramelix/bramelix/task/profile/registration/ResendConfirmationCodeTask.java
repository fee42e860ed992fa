/*
 * Asks the server, through ProfileNetworkManager.resendConfirmationCode, to send the confirmation
 * code again to the email set by withParams. The outcome reaches the subscriber as one null item
 * and completion, or as a NetworkError through onError.
 */
package com.bramelix.bramelix.task.profile.registration;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.task.Task;

import rx.Subscriber;

public class ResendConfirmationCodeTask extends Task<Void> {

    private ProfileNetworkManager mProfileNetworkManager;
    private String mEmail;


    public ResendConfirmationCodeTask() {

        super();

        // The context is read once and used only to build the ErrorHandler passed to the manager.
        Context context = ApplicationState.getContext();
        mProfileNetworkManager = new ProfileNetworkManager(
                ApplicationState.getApiManager(),
                new ErrorHandler(context));

    }

    /**
     * Takes only the email and returns this for chaining; without this call the request carries a
     * null address.
     */
    public ResendConfirmationCodeTask withParams(String email) {
        this.mEmail = email;

        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {

            // On failure neither onNext nor onCompleted runs.
            mProfileNetworkManager.resendConfirmationCode(mEmail);
            subscriber.onNext(null);
            subscriber.onCompleted();

        } catch (NetworkError networkError) {
            networkError.printStackTrace();

            subscriber.onError(networkError);
        }
    }
}
