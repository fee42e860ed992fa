/*
 * Stores and reads User rows keyed by user_id, along with each user's school through an owned
 * SchoolDBManager. A user is looked up, refreshed from the model, and linked to its school row,
 * which is written first so the lookup finds it. The link is cleared instead when the model has no
 * school, and the row is then saved. A whole list is saved inside one SQLite transaction.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;

import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.table.UserTable;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

public class UserDBManager extends DBManager
{
    private final SchoolDBManager mSchoolDBManager;

    public UserDBManager(Context context)
    {
        super(context);
        mSchoolDBManager = new SchoolDBManager(context);
    }

    public User getUser(int userId) throws SQLException
    {
        synchronized (mLock)
        {
            DatabaseHelper databaseHelper = getDatabaseHelper();
            UserTable userTable = getUserTable(userId, databaseHelper);
            // Returns null when no row matches the id; otherwise the row is turned into a fresh
            // User model.
            return userTable == null ? null : userTable.createUser();
        }
    }

    public void createOrUpdate(List<User> userList) throws SQLException
    {
        DatabaseHelper databaseHelper = getDatabaseHelper();
        synchronized (mLock)
        {
            // One transaction around the whole list means a failure on any user rolls back every
            // user written before it in the same call.
            databaseHelper.getWritableDatabase().beginTransaction();
            try
            {
                for (User user : userList)
                {
                    createOrUpdate(user);
                }
                // Success is marked only after the loop finishes; if an exception escapes,
                // endTransaction in the finally block rolls back instead of committing.
                databaseHelper.getWritableDatabase().setTransactionSuccessful();
            }
            finally
            {
                databaseHelper.getWritableDatabase().endTransaction();
            }
        }
    }

    public void createOrUpdate(User user) throws SQLException
    {
        synchronized (mLock)
        {
            DatabaseHelper databaseHelper = getDatabaseHelper();
            UserTable userTable = getUserTable(user.getId(), databaseHelper);
            if (userTable == null)
            {
                userTable = new UserTable();
            }
            userTable.update(user);

            if (user.getSchool() != null)
            {
                mSchoolDBManager.createOrUpdate(user.getSchool());
                userTable.setSchool(mSchoolDBManager.getSchoolTable(user.getSchool().getId(), databaseHelper));
            }
            else
            {
                // Clearing the link keeps a stored row from pointing at a school the model no
                // longer has.
                if (userTable.getSchool() != null)
                {
                    userTable.setSchool(null);
                }
            }
            Dao<UserTable, Integer> userDao = databaseHelper.getUserDao();
            userDao.createOrUpdate(userTable);
        }
    }

    UserTable getUserTable(int userId, DatabaseHelper databaseHelper) throws SQLException
    {
        synchronized (mLock)
        {
            Dao<UserTable, Integer> getUserDao = databaseHelper.getUserDao();
            final PreparedQuery<UserTable> getUserPreparedQuery = getUserDao.queryBuilder().where().eq(
                    "user_id", Integer.valueOf(userId)).prepare();
            final List<UserTable> userList = getUserDao.query(getUserPreparedQuery);
            // Duplicate user_id rows resolve to the first one; an empty or null result gives null.
            return userList != null && userList.size() != 0 ? userList.get(0) : null;
        }
    }
}
