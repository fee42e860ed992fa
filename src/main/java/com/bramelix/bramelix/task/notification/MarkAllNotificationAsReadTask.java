/*
 * Marks every notification as read, first on the server and then in the local database, and only
 * completes without emitting a value. The server call runs first, so a network failure leaves the
 * local rows unchanged. A database failure after it leaves the server marked but the local rows
 * not. Either failure goes to onError.
 */
package com.bramelix.bramelix.task.notification;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.NotificationNetworkManager;
import com.bramelix.bramelix.database.manager.NotificationDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class MarkAllNotificationAsReadTask extends Task<Void> {

    private final NotificationNetworkManager mNotificationNetworkManager = new NotificationNetworkManager(
            ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));

    private final NotificationDBManager mNotificationDBManager = new NotificationDBManager(ApplicationState.getContext());

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            mNotificationNetworkManager.markNotificationsAsRead();
            mNotificationDBManager.markNotificationsAsRead();
            subscriber.onCompleted();
        } catch (NetworkError | SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
