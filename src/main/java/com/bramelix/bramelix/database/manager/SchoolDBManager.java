/*
 * Upserts and looks up School rows keyed by the school_id column, serialising both on the
 * inherited mLock.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;

import com.bramelix.bramelix.api.model.School;
import com.bramelix.bramelix.database.table.SchoolTable;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

/**
 * Database manager for School records.
 */
public class SchoolDBManager extends DBManager
{
    public SchoolDBManager(Context context)
    {
        super(context);
    }

    public void createOrUpdate(School school) throws SQLException
    {
        // A null school is skipped silently, so callers can pass an optional school straight
        // through.
        if (school != null)
        {
            synchronized (mLock)
            {
                DatabaseHelper databaseHelper = getDatabaseHelper();
                SchoolTable schoolTable = getSchoolTable(school.getId(), databaseHelper);
                if (schoolTable == null)
                {
                    schoolTable = new SchoolTable();
                }

                // The row is refreshed from the model whether it was found or new; ORMLite's
                // createOrUpdate then inserts or updates it according to its id.
                schoolTable.update(school);
                Dao<SchoolTable, Integer> schoolDao = databaseHelper.getSchoolDao();
                schoolDao.createOrUpdate(schoolTable);
            }
        }
    }

    SchoolTable getSchoolTable(final int schoolId, DatabaseHelper databaseHelper)
            throws SQLException
    {
        Dao<SchoolTable, Integer> getSchoolDao = databaseHelper.getSchoolDao();
        synchronized (mLock)
        {
            final PreparedQuery<SchoolTable> getSchoolPreparedQuery = getSchoolDao.queryBuilder().where().eq(
                    "school_id", Integer.valueOf(schoolId)).prepare();
            final List<SchoolTable> schoolList = getSchoolDao.query(getSchoolPreparedQuery);
            // Several rows with the same school_id resolve to the first one; an empty or null
            // result gives null.
            return schoolList != null && schoolList.size() != 0 ? schoolList.get(0) : null;
        }
    }
}
