/*
 * Fetches the current notification settings through
 * NotificationSettingsManager.getNotificationSettings, emits them as one item and completes. It
 * takes no inputs, so it can run right after construction. A NetworkError goes to onError instead,
 * followed by a printed stack trace.
 */
package com.bramelix.bramelix.task.settings;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.NotificationSettingsManager;
import com.bramelix.bramelix.api.model.NotificationSettings;
import com.bramelix.bramelix.task.Task;

import rx.Subscriber;

public class GetNotificationSettingsTask extends Task<NotificationSettings> {

    private NotificationSettingsManager mNotificationSettingsManager;


    public GetNotificationSettingsTask() {

        super();

        Context context = ApplicationState.getContext();
        mNotificationSettingsManager = new NotificationSettingsManager(ApplicationState.getApiManager(),
                                                                       new ErrorHandler(context));
    }

    @Override
    protected void doTask(Subscriber<? super NotificationSettings> subscriber) {

        try {

            // The result is emitted exactly as returned, with no null check.
            NotificationSettings result = mNotificationSettingsManager.getNotificationSettings();

            subscriber.onNext(result);
            subscriber.onCompleted();

        } catch (NetworkError networkError) {
            // onCompleted is skipped on this path, so subscribers see either one item and
            // completion, or one error.
            subscriber.onError(networkError);

            networkError.printStackTrace();
        }
    }
}
