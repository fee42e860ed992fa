/*
 * Requests password recovery for one email address through PasswordRecoveryNetworkManager.recover.
 * The result reaches an RxJava subscriber as a single null item followed by completion, or as
 * onError with the NetworkError. Callers set the address with forEmail before the task runs.
 */
package com.bramelix.bramelix.task.profile.registration;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.PasswordRecoveryNetworkManager;
import com.bramelix.bramelix.task.Task;

import rx.Subscriber;

public class PasswordRecoveryTask extends Task<Void>{

    private final PasswordRecoveryNetworkManager mPasswordRecoveryNetworkManager;

    private String mEmail;


    public PasswordRecoveryTask() {

        super();

        mPasswordRecoveryNetworkManager = new PasswordRecoveryNetworkManager(
                ApplicationState.getApiManager(),
                new ErrorHandler(ApplicationState.getContext()));

    }

    /**
     * Returns this so the call can be chained onto the constructor; if it is never called, recover
     * receives null.
     */
    public PasswordRecoveryTask forEmail(String email){

        mEmail = email;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {

        try {

            // A NetworkError thrown here skips both onNext and onCompleted, so the subscriber sees
            // only onError.
            mPasswordRecoveryNetworkManager.recover(mEmail);
            subscriber.onNext(null);
            subscriber.onCompleted();

        } catch (NetworkError networkError) {
            subscriber.onError(networkError);
        }

    }

}
