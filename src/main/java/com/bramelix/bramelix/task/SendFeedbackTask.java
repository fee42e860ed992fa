/*
 * Posts a feedback email and message to the server. withParams stores both values, and doTask
 * passes them to the feedback manager, emits a null item and completes, or forwards a NetworkError
 * to onError.
 */
package com.bramelix.bramelix.task;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.FeedbackNetworkManager;

import rx.Subscriber;

public class SendFeedbackTask extends Task<Void> {

    private FeedbackNetworkManager mFeedbackNetworkManager;
    private String mEmail;
    private String mMessage;

    public SendFeedbackTask() {
        mFeedbackNetworkManager = new FeedbackNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    /**
     * Call before execute; without it doTask sends null for both the email and the message.
     */
    public SendFeedbackTask withParams(String email, String message) {
        mEmail = email;
        mMessage = message;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            mFeedbackNetworkManager.sendFeedback(mEmail, mMessage);
            // Emitting null rather than only completing lets a chained task run once with a null
            // parameter.
            subscriber.onNext(null);
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        }
    }
}
