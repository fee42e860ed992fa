/*
 * Sends a NotificationSettings object to NotificationSettingsManager.changeNotificationSettings,
 * then emits the settings object that call returns and completes. withSettings supplies the object
 * before the task runs. A NetworkError is passed to onError and its trace printed.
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

public class ChangeNotificationSettingsTask extends Task<NotificationSettings> {

    /**
     * Settings to send; null until withSettings is called.
     */
    private NotificationSettings mSettings;
    private NotificationSettingsManager mNotificationSettingsManager;

    public ChangeNotificationSettingsTask() {
        super();

        Context context = ApplicationState.getContext();
        mNotificationSettingsManager = new NotificationSettingsManager(ApplicationState.getApiManager(),
                                                                       new ErrorHandler(context));
    }

    public ChangeNotificationSettingsTask withSettings(NotificationSettings settings) {
        this.mSettings = settings;

        return this;
    }

    @Override
    protected void doTask(Subscriber<? super NotificationSettings> subscriber) {

        try {

            // The emitted value is the manager's return value, not mSettings, so subscribers get
            // whatever the call yields rather than the input they supplied.
            NotificationSettings result = mNotificationSettingsManager.changeNotificationSettings(mSettings);

            subscriber.onNext(result);
            subscriber.onCompleted();

        } catch (NetworkError networkError) {
            subscriber.onError(networkError);

            // Printing happens after onError, so anything the subscriber logs on error appears
            // first.
            networkError.printStackTrace();
        }
    }
}
