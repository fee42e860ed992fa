/*
 * Base class for the table managers: it keeps a context, obtains one ORMLite DatabaseHelper
 * through OpenHelperManager on first use and then reuses it, and holds a static lock that
 * subclasses take around their writes.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;

import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

public class DBManager {

    /**
     * Page size in rows; MessageDBManager multiplies it by the page number to get query offsets.
     */
    public static final long LIMIT = 25L;

    /**
     * Static, so this one lock object is shared by all instances of every subclass.
     */
    protected static final Object mLock = new Object();
    private DatabaseHelper mDatabaseHelper;
    private Context mContext;

    public DBManager(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    // No-op: the helper stays open for the lifetime of the manager.
    protected void releaseDatabaseHelper() {
    }

    protected DatabaseHelper getDatabaseHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        }

        return mDatabaseHelper;
    }

    public void clearTables() throws SQLException {
        DatabaseHelper helper = getDatabaseHelper();
        helper.clearTables();
    }
}
