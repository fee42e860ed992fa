/*
 * Logs in with email and password, stores the returned session token on the current application
 * session and emits it to the subscriber. Credentials must be set with withCredentials first;
 * otherwise both fields are null when the request is made. A NetworkError is printed and forwarded
 * to onError, and in that case no token is stored.
 */
package com.bramelix.bramelix.task.profile;

import android.util.Log;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.SessionNetworkManager;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.task.Task;

import rx.Subscriber;

/**
 * Provides login logic
 * <p/>
 */
public class LoginTask extends Task<SessionToken> {
    /**
     * Log tag derived from the class name.
     */
    private static final String TAG = LoginTask.class.getSimpleName();

    private String mEmail;
    private String mPassword;

    private final SessionNetworkManager mSessionNetworkManager;

    public LoginTask() {
        mSessionNetworkManager = new SessionNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(ApplicationState.getContext()));
    }

    public LoginTask withCredentials(String email, String password) {
        this.mEmail = email;
        this.mPassword = password;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super SessionToken> subscriber) {
        try {
            Log.d(TAG, "email : " + mEmail);
            SessionToken sessionToken = mSessionNetworkManager.login(mEmail, mPassword);
            // Saved before onNext so subscribers see an authenticated session by the time they
            // receive the token.
            ApplicationState.getCurrentSession().setSessionToken(sessionToken);
            subscriber.onNext(sessionToken);
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        }
    }
}
