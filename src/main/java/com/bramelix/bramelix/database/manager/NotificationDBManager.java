/*
 * Stores notifications as NotificationTable rows and reads them back, with an optional filter on
 * type. The list upsert runs the single upserts in one SQLite transaction on the writable
 * database, under the shared static lock. Each single upsert finds the row by server notification
 * id, saves the sender through UserDBManager, and links the row to that sender.
 * markNotificationsAsRead reads the notifications, sets each to READ, and writes them back through
 * the list upsert.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;
import android.util.Log;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.model.Notification;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.table.NotificationTable;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationDBManager extends DBManager {
    private final static String TAG = NotificationDBManager.class.getSimpleName();

    /**
     * Built from the application-wide context, not from the context passed to the constructor.
     */
    private final UserDBManager mUserDBManager = new UserDBManager(ApplicationState.getContext());

    public NotificationDBManager(Context context) {
        super(context);
    }

    public void createOrUpdate(final List<Notification> notificationList) throws SQLException {
        DatabaseHelper helper = getDatabaseHelper();
        // The lock is a Java monitor and so is reentrant: the nested single upserts take it again
        // without blocking.
        synchronized (mLock) {
            // If any upsert throws, setTransactionSuccessful is skipped, and endTransaction in the
            // finally block rolls back the whole list.
            helper.getWritableDatabase().beginTransaction();
            try {
                for (Notification notification : notificationList) {
                    createOrUpdate(notification);
                }
                helper.getWritableDatabase().setTransactionSuccessful();
            } finally {
                helper.getWritableDatabase().endTransaction();
            }
        }
    }


    public void createOrUpdate(Notification notification) throws SQLException {
        DatabaseHelper helper = getDatabaseHelper();
        synchronized (mLock) {
            NotificationTable notificationTable = getNotificationTable(notification.getId(), helper);
            if (notificationTable == null) {
                notificationTable = new NotificationTable();
            }
            notificationTable.update(notification);
            User fromUser = notification.getFromUser();
            if (fromUser != null) {
                // The sender is saved first, so getUserTable can find the row to link.
                mUserDBManager.createOrUpdate(fromUser);
                notificationTable.setFromUser(mUserDBManager.getUserTable(fromUser.getId(), helper));
            }

            Dao<NotificationTable, Integer> notificationDao = helper.getNotificationDao();
            notificationDao.createOrUpdate(notificationTable);
            releaseDatabaseHelper();
        }
    }

    public List<Notification> getNotifications(List<String> filters) throws SQLException {
        DatabaseHelper helper = getDatabaseHelper();
        Dao<NotificationTable, Integer> notificationDao = helper.getNotificationDao();

        // The left join plus this WHERE clause keeps a notification when its post row exists or
        // when its post_id is 0. A notification that points to a post id missing from posttable
        // gets NULL there and is dropped.
        String sql = "SELECT notificationtable.* FROM " +
                "notificationtable LEFT JOIN "
                + "posttable ON notificationtable."
                + "post_id" +
                " = posttable.post_id" +
                " WHERE " + "(posttable.post_id" +
                " >= 0 OR notificationtable.post_id" +
                " == 0) ";
        List<String> args = new ArrayList<>();
        // Each filter adds one '=?' placeholder joined by OR, with its value bound as an argument.
        // For example, two filters give AND (notificationtable.notification_type=? OR
        // notificationtable.notification_type=?). A null or empty list applies no type filter.
        if (filters != null && !filters.isEmpty()){
            sql += "AND (";
            for(int i = 0; i < filters.size(); i++){
                sql += "notificationtable.notification_type" + "=?";
                args.add(filters.get(i));
                if(i < filters.size() - 1){
                    sql+= " OR ";
                }
            }
            sql += ")";
        }
        Log.d(TAG, "sql query : " + sql);

        List<NotificationTable> notificationTables = notificationDao.queryRaw(sql, notificationDao.getRawRowMapper(),
                args.toArray(new String[0])).getResults();
        releaseDatabaseHelper();
        return convertFrom(notificationTables);
    }

    public void markNotificationsAsRead() throws SQLException {
        // A null filter reads every type that passes the post join, and all of them are then saved
        // back in one transaction.
        List<Notification> notifications = getNotifications(null);
        for(Notification notification : notifications){
            notification.setStatus(Notification.STATUS.READ.toString());
        }
        this.createOrUpdate(notifications);
    }

    /**
     * Package-private lookup that returns the first row with this server notification id, or null
     * when there is none.
     */
    NotificationTable getNotificationTable(int notificationId, DatabaseHelper helper) throws SQLException {
        Dao<NotificationTable, Integer> notificationDao = helper.getNotificationDao();
        PreparedQuery<NotificationTable> getNotificationPreparedQuery = notificationDao.queryBuilder().
                where().eq("notification_id", notificationId)
                .prepare();

        List<NotificationTable> notificationList = notificationDao.query(getNotificationPreparedQuery);
        return notificationList == null || notificationList.size() == 0 ? null : notificationList.get(0);
    }

    private List<Notification> convertFrom(List<NotificationTable> queryResult) {
        List<Notification> result = new ArrayList<>();
        if (queryResult != null) {
            for (NotificationTable notificationTable : queryResult) {
                result.add(notificationTable.createNotification());
            }
        }
        return result;
    }

    public void deleteNotificationsForDeletedPosts(final List<Integer> deletedPostIds) throws SQLException {
        // A null or empty list returns before the database is touched.
        if (deletedPostIds == null || deletedPostIds.size() == 0) return;
        DatabaseHelper helper = getDatabaseHelper();
        synchronized (mLock) {
            DeleteBuilder<NotificationTable, Integer> deleteBuilder =
                    helper.getNotificationDao().deleteBuilder();

            // One DELETE removes every notification whose post_id appears in the list.
            deleteBuilder.where().in("post_id", deletedPostIds);

            deleteBuilder.delete();
            releaseDatabaseHelper();
        }


    }

}
