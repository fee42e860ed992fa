/*
 * Confirms a profile by sending an email and a confirmation code to
 * ProfileNetworkManager.confirmProfile. Success reaches the subscriber as a null item plus
 * completion; failure passes the NetworkError to onError. withCode and withEmail set the two
 * inputs and return this, so they can be chained in either order before the task runs.
 */
package com.bramelix.bramelix.task.profile.registration;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.task.Task;

import rx.Subscriber;

public class ProfileConfirmationTask extends Task<Void> {

    private final ProfileNetworkManager mProfileNetworkManager;

    private String mCode;

    private String mEmail;


    public ProfileConfirmationTask() {

        super();

        mProfileNetworkManager = new ProfileNetworkManager(
                ApplicationState.getApiManager(),
                new ErrorHandler(ApplicationState.getContext())
        );
    }

    public ProfileConfirmationTask withCode(String code) {

        this.mCode = code;
        return this;
    }

    public ProfileConfirmationTask withEmail(String email) {

        this.mEmail = email;
        return this;
    }


    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {

        try {

            // The email goes first and the code second here; any field not set by its builder
            // method is passed as null.
            mProfileNetworkManager.confirmProfile(mEmail, mCode);

            subscriber.onNext(null);
            subscriber.onCompleted();

        } catch (NetworkError networkError) {

            // The trace is logged locally, and the same error is then forwarded so the subscriber
            // still decides how to react.
            networkError.printStackTrace();

            subscriber.onError(networkError);

        }
    }
}
