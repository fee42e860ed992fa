/*
 * Sends an abuse report about one user to the server. The caller sets the user id and message
 * through the chaining setters before execute. doTask logs both values, calls the violation
 * manager, then emits a null item and completes; a NetworkError is reported through onError.
 */
package com.bramelix.bramelix.task;

import android.util.Log;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ViolationNetworkManager;

import rx.Subscriber;

public class ReportAbuseTask extends Task<Void> {

    private static final String TAG = ReportAbuseTask.class.getSimpleName();
    private ViolationNetworkManager mViolationNetworkManager;
    private int mUserId;
    private String mViolationMessage;

    public ReportAbuseTask() {
        mViolationNetworkManager = new ViolationNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    /**
     * Returns this so it can be chained with forUserWithId; if never called, the message is still
     * null when the report is sent.
     */
    public ReportAbuseTask addViolationMessage(String message) {
        mViolationMessage = message;
        return this;
    }

    /**
     * If never called, the id stays at the int default of 0.
     */
    public ReportAbuseTask forUserWithId(int userId) {
        mUserId = userId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            Log.d(TAG, "user id : " + mUserId + " message : " + mViolationMessage);
            mViolationNetworkManager.reportAbuse(mUserId, mViolationMessage);
            // The null item lets a task chained through addTask still run once, receiving null as
            // its parameter.
            subscriber.onNext(null);
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        }
    }
}
