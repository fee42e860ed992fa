/*
 * Checks a nickname through UserNetworkManager.checkNickname and reports the result only by how
 * the task ends. It emits one null item and completes when the call returns, or calls onError with
 * the NetworkError when it throws. setNickname supplies the value and returns this for chaining.
 */
package com.bramelix.bramelix.task.user;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.UserNetworkManager;
import com.bramelix.bramelix.task.Task;

import rx.Subscriber;

public class CheckNicknameTask extends Task<Void> {

    private final UserNetworkManager mUserNetworkManager;

    private String mNickname;

    public CheckNicknameTask() {

        super();

        mUserNetworkManager = new UserNetworkManager(ApplicationState.getApiManager(),
                                                     new ErrorHandler(ApplicationState.getContext()));
    }

    public CheckNicknameTask setNickname(String nickname) {
        this.mNickname = nickname;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {

            // The call's outcome carries no data; only whether it throws decides which subscriber
            // path runs.
            mUserNetworkManager.checkNickname(mNickname);
            subscriber.onNext(null);
            subscriber.onCompleted();

        } catch (NetworkError networkError) {
            networkError.printStackTrace();

            subscriber.onError(networkError);
        }
    }
}
