/*
 * Fetches pages of notifications for a filter list and emits every notification gathered so far,
 * sorted with NotificationComparator.CREATED_AT. Fetched notifications gather in a set that lasts
 * across runs until reset, and each page is also saved to the database. When the network fails,
 * stored notifications matching the filters are emitted instead, and onError is used only when the
 * database has none. withFilter must be called before the task runs, since doTask calls toString
 * on the filter list.
 */
package com.bramelix.bramelix.task.notification;

import android.util.Log;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.NotificationNetworkManager;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Notification;
import com.bramelix.bramelix.database.manager.NotificationDBManager;
import com.bramelix.bramelix.task.Task;
import com.bramelix.bramelix.ui.adapter.comparator.NotificationComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

public class GetNotificationsTask extends Task<List<Notification>> {

    private static final String TAG = GetNotificationsTask.class.getSimpleName();

    private final NotificationNetworkManager mNotificationNetworkManager = new NotificationNetworkManager(
            ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));

    private final NotificationDBManager mNotificationDBManager = new NotificationDBManager(ApplicationState.getContext());

    /**
     * Duplicates are detected through Notification's equals and hashCode, as HashSet requires.
     */
    private Set<Notification> mNotificationsSet = new HashSet<>();

    /**
     * Holds only the last fetched page, and its total pages limit which page may be requested
     * next.
     */
    private ModelList<Notification> mNotifications = new ModelList<>();

    private List<String> mFiltersList;

    private int mPage;

    public GetNotificationsTask page(int page) {
        mPage = page;
        return this;
    }

    public void reset() {
        // A fresh ModelList replaces the page limit left by the earlier fetch.
        mNotifications = new ModelList<Notification>();
        mNotificationsSet.clear();
    }

    public GetNotificationsTask withFilter(List<String> list) {
        mFiltersList = list;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super List<Notification>> subscriber) {

        Log.d(TAG, "filters : " + mFiltersList.toString());
        // Local copy of the filters, read by the database fallback in the catch block.
        List<String> filtersList = mFiltersList;
        try {
            // Requests only while mPage does not exceed the total from the previous fetch: a total
            // of 3 allows page 3 but not page 4, and otherwise the run just completes.
            if (mPage <= mNotifications.getTotalPages()) {
                mNotifications = mNotificationNetworkManager.getNotifications(mPage, mFiltersList);
                mNotificationsSet.addAll(mNotifications.getData());
                Log.d(TAG, "current page : " + mNotifications.getCurrentPage() + " total pages : " +
                        mNotifications.getTotalPages());
                // A new list is built from the set and sorted, leaving the set untouched. The
                // database write comes after the emit, so a SQLException from it reaches onError
                // after the subscriber already has the data.
                notifySubscriber(subscriber, new ArrayList<>(mNotificationsSet));
                mNotificationDBManager.createOrUpdate(mNotifications.getData());
            }
            subscriber.onCompleted();
        } catch (NetworkError e) {
            e.printStackTrace();
            try {
                List<Notification> notifications = mNotificationDBManager.getNotifications(filtersList);
                // The fallback ignores mPage and the in-memory set. It queries the database a
                // second time for the list it emits.
                if (notifications.size() > 0) {
                    notifySubscriber(subscriber, mNotificationDBManager.getNotifications(filtersList));
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(e);
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
                subscriber.onError(e1);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    private void notifySubscriber(Subscriber<? super List<Notification>> subscriber, List<Notification>
            notifications) {
        // Sorts the given list in place before emitting it.
        sort(notifications);
        subscriber.onNext(notifications);
    }

    private void sort(List<Notification> notifications){
        Collections.sort(notifications, NotificationComparator.CREATED_AT);
    }

}
