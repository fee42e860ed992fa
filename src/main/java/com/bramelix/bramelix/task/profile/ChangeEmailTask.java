/*
 * Sends a request to change the profile email and reports the result to an RxJava subscriber.
 * Callers set the old and new addresses with withParams before the task runs. doTask then makes
 * one network call and emits a single null value, then completion. If the call throws
 * NetworkError, it goes to onError instead.
 */
package com.bramelix.bramelix.task.profile;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.task.Task;

import rx.Subscriber;

/**
 * Provides logic for updating user profile email
 * <p/>
 */
public class ChangeEmailTask extends Task<Void> {

    private String mOldEmail;
    private String mNewEmail;

    private final ProfileNetworkManager mProfileNetworkManager;

    public ChangeEmailTask() {
        Context context = ApplicationState.getContext();
        mProfileNetworkManager = new ProfileNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(context));
    }

    /**
     * Returns this so the call can chain onto the constructor; both fields stay null until it is
     * called.
     */
    public ChangeEmailTask withParams(String oldEmail, String newEmail){
        this.mOldEmail = oldEmail;
        this.mNewEmail = newEmail;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            mProfileNetworkManager.changeEmail(mOldEmail, mNewEmail);

            // A Void stream can only carry null, so this emission marks success before
            // onCompleted.
            subscriber.onNext(null);
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        }
    }
}
