/*
 * Sends the push token given at construction to the server through the session manager, then emits
 * a null item and completes; a NetworkError is passed to onError.
 */
package com.bramelix.bramelix.task;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.SessionNetworkManager;

import rx.Subscriber;

public class SendGcmKeyTask extends Task<Void> {

    private SessionNetworkManager mSessionNetworkManager;
    private String mGcmToken;

    /**
     * The token is fixed for the life of the task, so executing the same instance again resends
     * the same value.
     */
    public SendGcmKeyTask(String gcmToken) {
        mGcmToken = gcmToken;
        mSessionNetworkManager = new SessionNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            mSessionNetworkManager.sendGcmKey(mGcmToken);
            // As with the other Void tasks, this null item is what triggers any task chained with
            // addTask.
            subscriber.onNext(null);
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        }
    }
}
