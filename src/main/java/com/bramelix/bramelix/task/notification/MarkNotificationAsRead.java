/*
 * Marks one notification as read on the server, then copies the status the server returns into the
 * given notification and saves it locally. The same object is emitted in every case, followed by
 * completion, and onError is never called. notification must be set first, since doTask reads it
 * without a check.
 */
package com.bramelix.bramelix.task.notification;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.NotificationNetworkManager;
import com.bramelix.bramelix.api.model.Notification;
import com.bramelix.bramelix.database.manager.NotificationDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class MarkNotificationAsRead extends Task<Notification> {

    private final NotificationNetworkManager mNotificationNetworkManager = new NotificationNetworkManager(
            ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));

    private final NotificationDBManager mNotificationDBManager = new NotificationDBManager(ApplicationState.getContext());

    /**
     * doTask changes this instance in place, so the caller's own object sees the new status.
     */
    private Notification mNotification;

    public MarkNotificationAsRead notification(Notification value) {
        mNotification = value;
        return this;
    }


    @Override
    protected void doTask(Subscriber<? super Notification> subscriber) {
        Notification notification = mNotification;
        // Kept so that a failed server call can restore the status.
        Notification.STATUS oldStatus = notification.getStatus();
        // Tells the catch block whether the server already accepted the change. If only the
        // database save failed, the new status is kept.
        boolean markedOnServer = false;
        try {
            Notification updatedNotification = mNotificationNetworkManager.markNotificationAsRead(notification.getId());
            markedOnServer = true;
            // The status comes from the server's response, converted through its string form.
            notification.setStatus(updatedNotification.getStatus().toString());
            mNotificationDBManager.createOrUpdate(notification);
            subscriber.onNext(notification);
            subscriber.onCompleted();
        } catch (NetworkError | SQLException e) {
            e.printStackTrace();
            // A failure does not call onError. The subscriber gets the notification back, with its
            // old status if the server call failed, followed by completion.
            if (!markedOnServer) {
                notification.setStatus(oldStatus.toString());
            }
            subscriber.onNext(notification);
            subscriber.onCompleted();
        }
    }
}
