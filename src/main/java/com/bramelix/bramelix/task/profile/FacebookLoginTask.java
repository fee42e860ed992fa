/*
 * Exchanges a login token for a session token, stores it in the shared application session and
 * emits it to the subscriber. withParams must supply the token before doTask runs. On success a
 * boolean preference flag is also set to true. A NetworkError skips both writes and goes to
 * onError.
 */
package com.bramelix.bramelix.task.profile;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.SessionNetworkManager;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.task.Task;

import rx.Subscriber;

/**
 * Provides login logic via Facebook
 * <p/>
 */
public class FacebookLoginTask extends Task<SessionToken> {

    private String mFbToken;

    private final SessionNetworkManager mSessionNetworkManager;

    public FacebookLoginTask() {
        Context context = ApplicationState.getContext();
        mSessionNetworkManager = new SessionNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(context));
    }

    public FacebookLoginTask withParams(String facebookToken) {
        this.mFbToken = facebookToken;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super SessionToken> subscriber) {
        try {
            SessionToken sessionToken = mSessionNetworkManager.loginWithFb(mFbToken);
            // Stored before onNext, so a subscriber that reacts to the emission already sees the
            // new session token.
            ApplicationState.getCurrentSession().setSessionToken(sessionToken);
            // commit() writes synchronously and returns only after the flag is persisted, unlike
            // apply().
            ApplicationState.getSharedPreferences().edit().putBoolean("com.mlsdev.bramelix.is_from_fb", true).commit();
            subscriber.onNext(sessionToken);
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        }
    }
}
