/*
 * Ends the server session, runs Utils.clearAllData and signals completion or error to the
 * subscriber. The local clearing step runs on both the success and the NetworkError path, so a
 * failed logout request still clears local data.
 */
package com.bramelix.bramelix.task.profile;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.SessionNetworkManager;
import com.bramelix.bramelix.task.Task;
import com.bramelix.bramelix.utils.Utils;

import rx.Subscriber;

/**
 * Provides logout logic
 * <p/>
 */
public class LogoutTask extends Task<Void> {

    private final SessionNetworkManager mSessionNetworkManager;

    public LogoutTask() {
        mSessionNetworkManager = new SessionNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(ApplicationState.getContext()));
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            mSessionNetworkManager.logout();

            subscriber.onNext(null);
            subscriber.onCompleted();

            Utils.clearAllData();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();

            // Cleared before onError, so error handlers in the subscriber run after the local data
            // is gone.
            Utils.clearAllData();

            subscriber.onError(networkError);
        }
    }
}
