/*
 * Fetches the server's API version through the network manager and emits it as the single item,
 * followed by completion; a NetworkError is passed to onError instead.
 */
package com.bramelix.bramelix.task;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ApiVersionNetworkManager;
import com.bramelix.bramelix.api.model.ApiVersion;

import rx.Subscriber;

public class GetApiVersionTask extends Task<ApiVersion> {

    private final ApiVersionNetworkManager mApiVersionNetworkManager;

    public GetApiVersionTask() {
        mApiVersionNetworkManager = new ApiVersionNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    @Override
    protected void doTask(Subscriber<? super ApiVersion> subscriber) {
        try {
            // If getApiVersionNumber throws, onNext is skipped and onError is the only signal the
            // subscriber receives, so no partial result is ever emitted.
            subscriber.onNext(mApiVersionNetworkManager.getApiVersionNumber());
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        }
    }
}
