/*
 * Completes password recovery by sending the confirmation code and the new password, entered
 * twice, to the server. withData must fill the three fields before the task runs. On success the
 * task emits a single null and completes. A NetworkError from the server call is printed and
 * passed to onError.
 */
package com.bramelix.bramelix.task.profile;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.PasswordRecoveryNetworkManager;
import com.bramelix.bramelix.task.Task;

import rx.Subscriber;

/**
 * Provides password resetting logic
 * <p/>
 */
public class SetNewPasswordTask extends Task<Void> {

    private String mConfirmationCode;
    private String mNewPassword;
    /**
     * Sent unchanged alongside the new password; this class does not compare the two itself.
     */
    private String mNewPasswordConfirmation;

    private final PasswordRecoveryNetworkManager mPasswordRecoveryNetworkManager;

    public SetNewPasswordTask() {
        mPasswordRecoveryNetworkManager = new PasswordRecoveryNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(ApplicationState.getContext()));
    }

    /**
     * Returns this for chaining; arguments are stored as given, with no trimming or null check.
     */
    public SetNewPasswordTask withData(String confirmationCode, String newPassword, String newPasswordConfirmation) {
        this.mConfirmationCode = confirmationCode;
        this.mNewPassword = newPassword;
        this.mNewPasswordConfirmation = newPasswordConfirmation;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            mPasswordRecoveryNetworkManager.saveNewPassword(mConfirmationCode, mNewPassword, mNewPasswordConfirmation);
            subscriber.onNext(null);
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        }
    }
}
