/*
 * Manages the app's local SQLite database through ORMLite. On first open it creates eleven entity
 * tables. Whenever the schema version changes it drops and rebuilds them, and it hands out one
 * cached DAO per entity. Android calls onCreate or onUpgrade while opening the database. Callers
 * then read and write through the get…Dao methods, and can empty every table with clearTables
 * while keeping the schema. onCreate, onUpgrade and clearTables each list the same eleven table
 * classes, so a new entity must be added to all three, plus a DAO field and getter.
 */
package com.bramelix.bramelix.database.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.database.table.CommentTable;
import com.bramelix.bramelix.database.table.ConversationTable;
import com.bramelix.bramelix.database.table.MessageTable;
import com.bramelix.bramelix.database.table.NotificationTable;
import com.bramelix.bramelix.database.table.PhotoTable;
import com.bramelix.bramelix.database.table.PostHashtagTable;
import com.bramelix.bramelix.database.table.PostMentionTable;
import com.bramelix.bramelix.database.table.PostTable;
import com.bramelix.bramelix.database.table.ReplyTable;
import com.bramelix.bramelix.database.table.SchoolTable;
import com.bramelix.bramelix.database.table.UserTable;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * One instance owns the connection source and the DAO instances cached in the fields below, so
 * DAOs fetched from it share that connection.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name of the SQLite database in the app's private storage. Changing it makes the app
     * open a new, empty database instead of the existing one.
     */
    private static final String DATABASE_NAME = "bramelix.db";

    // any time you make changes to your database objects, you may have to
    // increase the database version
    private static final int DATABASE_VERSION = 64;

    // the DAO object we use to access the UserTable table
    private Dao<UserTable, Integer> mUserDao = null;
    /**
     * Each DAO field starts null and is filled on the first call to its getter, then reused for
     * the life of this helper.
     */
    private Dao<PostTable, Integer> mPostDao = null;
    private Dao<SchoolTable, Integer> mSchoolDao = null;
    private Dao<PhotoTable, Integer> mPhotoDao = null;
    private Dao<CommentTable, Integer> mCommentDao = null;
    private Dao<ReplyTable, Integer> mReplyDao = null;
    private Dao<ConversationTable, Integer> mConversationDao = null;
    private Dao<MessageTable, Integer> mMessageDao = null;
    private Dao<NotificationTable, Integer> mNotificationDao = null;
    private Dao<PostMentionTable, Integer> mPostMentionDao = null;
    private Dao<PostHashtagTable, Integer> mPostHashtagDao = null;

    /**
     * Passes a null cursor factory, so SQLite's default is used. R.raw.ormlite_config is ORMLite's
     * precomputed table configuration, which lets DAOs be built without scanning entity
     * annotations at runtime.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Runs only when no database file exists yet, or when onUpgrade rebuilds the schema. Tables
     * are created in the listed order.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserTable.class);
            TableUtils.createTable(connectionSource, PostTable.class);
            TableUtils.createTable(connectionSource, SchoolTable.class);
            TableUtils.createTable(connectionSource, PhotoTable.class);
            TableUtils.createTable(connectionSource, CommentTable.class);
            TableUtils.createTable(connectionSource, ReplyTable.class);
            TableUtils.createTable(connectionSource, ConversationTable.class);
            TableUtils.createTable(connectionSource, MessageTable.class);
            TableUtils.createTable(connectionSource, NotificationTable.class);
            TableUtils.createTable(connectionSource, PostMentionTable.class);
            TableUtils.createTable(connectionSource, PostHashtagTable.class);
        } catch (SQLException e) {
            // A SQLException is printed and not rethrown, so the caller continues even if some
            // tables were not created.
            e.printStackTrace();
        }
    }

    /**
     * Android calls this when the stored version is lower than DATABASE_VERSION. For example,
     * stored 63 and current 64 drops all eleven tables and recreates them empty, so no local data
     * survives any version bump. The true argument makes ORMLite ignore errors such as a table
     * that does not exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, UserTable.class, true);
            TableUtils.dropTable(connectionSource, PostTable.class, true);
            TableUtils.dropTable(connectionSource, SchoolTable.class, true);
            TableUtils.dropTable(connectionSource, PhotoTable.class, true);
            TableUtils.dropTable(connectionSource, CommentTable.class, true);
            TableUtils.dropTable(connectionSource, ReplyTable.class, true);
            TableUtils.dropTable(connectionSource, ConversationTable.class, true);
            TableUtils.dropTable(connectionSource, MessageTable.class, true);
            TableUtils.dropTable(connectionSource, NotificationTable.class, true);
            TableUtils.dropTable(connectionSource, PostMentionTable.class, true);
            TableUtils.dropTable(connectionSource, PostHashtagTable.class, true);
            // Empties the application-wide cache along with the tables, so it holds nothing from
            // rows that were just dropped.
            ApplicationState.getCache().clear();
            // Rebuilds the schema by reusing the same creation path as a fresh install.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            // A failure partway leaves earlier tables dropped and is only printed. onCreate is
            // skipped in that case.
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the DAO on the first call and returns the same instance afterwards. The other
     * getters below follow this identical pattern for their entity.
     */
    public Dao<UserTable, Integer> getUserDao() throws SQLException {
        if (mUserDao == null) {
            mUserDao = getDao(UserTable.class);
        }
        return mUserDao;
    }

    public Dao<PostTable, Integer> getPostDao() throws SQLException {
        if (mPostDao == null) {
            mPostDao = getDao(PostTable.class);
        }
        return mPostDao;
    }

    public Dao<SchoolTable, Integer> getSchoolDao() throws SQLException {
        if (mSchoolDao == null) {
            mSchoolDao = getDao(SchoolTable.class);
        }
        return mSchoolDao;
    }

    public Dao<PhotoTable, Integer> getPhotoDao() throws SQLException {
        if (mPhotoDao == null) {
            mPhotoDao = getDao(PhotoTable.class);
        }
        return mPhotoDao;
    }

    public Dao<CommentTable, Integer> getCommentDao() throws SQLException {
        if (mCommentDao == null) {
            mCommentDao = getDao(CommentTable.class);
        }
        return mCommentDao;
    }

    public Dao<ReplyTable, Integer> getReplyDao() throws SQLException {
        if (mReplyDao == null) {
            mReplyDao = getDao(ReplyTable.class);
        }
        return mReplyDao;
    }

    public Dao<ConversationTable, Integer> getConversationDao() throws SQLException {
        if (mConversationDao == null) {
            mConversationDao = getDao(ConversationTable.class);
        }
        return mConversationDao;
    }

    public Dao<MessageTable, Integer> getMessageDao() throws SQLException {
        if (mMessageDao == null) {
            mMessageDao = getDao(MessageTable.class);
        }
        return mMessageDao;
    }

    public Dao<NotificationTable, Integer> getNotificationDao() throws SQLException {
        if (mNotificationDao == null) {
            mNotificationDao = getDao(NotificationTable.class);
        }
        return mNotificationDao;
    }

    public Dao<PostMentionTable, Integer> getPostMentionDao() throws SQLException {
        if (mPostMentionDao == null) {
            mPostMentionDao = getDao(PostMentionTable.class);
        }
        return mPostMentionDao;
    }

    public Dao<PostHashtagTable, Integer> getPostHashtagDao() throws SQLException {
        if (mPostHashtagDao == null) {
            mPostHashtagDao = getDao(PostHashtagTable.class);
        }
        return mPostHashtagDao;
    }

    /**
     * Deletes every row but keeps the tables and their columns, unlike onUpgrade, which drops
     * them. Tables are cleared in order, and a SQLException from any one propagates at once,
     * leaving the tables after it untouched.
     */
    public void clearTables() throws SQLException {
        TableUtils.clearTable(getConnectionSource(), UserTable.class);
        TableUtils.clearTable(getConnectionSource(), PostTable.class);
        TableUtils.clearTable(getConnectionSource(), SchoolTable.class);
        TableUtils.clearTable(getConnectionSource(), PhotoTable.class);
        TableUtils.clearTable(getConnectionSource(), CommentTable.class);
        TableUtils.clearTable(getConnectionSource(), ReplyTable.class);
        TableUtils.clearTable(getConnectionSource(), ConversationTable.class);
        TableUtils.clearTable(getConnectionSource(), MessageTable.class);
        TableUtils.clearTable(getConnectionSource(), NotificationTable.class);
        TableUtils.clearTable(getConnectionSource(), PostMentionTable.class);
        // Last of the eleven tables. Any entity added to onCreate needs a matching line here, or
        // its rows will survive a clear.
        TableUtils.clearTable(getConnectionSource(), PostHashtagTable.class);
    }

}
