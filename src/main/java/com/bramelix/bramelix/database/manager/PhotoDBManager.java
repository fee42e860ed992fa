/*
 * Stores a user's photos as PhotoTable rows linked to that user's row, and reads or deletes them.
 * Writes and deletes run under the shared static lock, and the list upsert runs the single upserts
 * in one SQLite transaction. The owning user row is fetched through UserDBManager and cached in
 * mUserTable, so consecutive calls for the same user id share one lookup.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;
import android.util.Log;

import com.bramelix.bramelix.api.model.Photo;
import com.bramelix.bramelix.database.table.PhotoTable;
import com.bramelix.bramelix.database.table.UserTable;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PhotoDBManager extends DBManager {
    private final UserDBManager mUserDBManager;

    /**
     * Holds the last user row looked up. It is replaced when a different user id is asked for, and
     * set to null after a failed lookup.
     */
    private UserTable mUserTable;

    public PhotoDBManager(Context context) {
        super(context);
        mUserDBManager = new UserDBManager(context);
    }

    public void createOrUpdate(final List<Photo> photos, int userId) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper helper = getDatabaseHelper();
            // If any photo upsert throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back every photo in the list.
            helper.getWritableDatabase().beginTransaction();
            try {
                for (Photo photo : photos) {
                    createOrUpdate(photo, userId);
                }
                helper.getWritableDatabase().setTransactionSuccessful();
            } finally {
                helper.getWritableDatabase().endTransaction();
            }
        }
    }

    public void createOrUpdate(Photo photo, int userId) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper helper = getDatabaseHelper();
            // Looks the row up by the photoId column, so a photo that is already stored is updated
            // rather than added again.
            PhotoTable photoTable = getPhotoTable(photo.getId(), helper);
            if (photoTable == null) {
                photoTable = new PhotoTable();
            }
            photoTable.update(photo);
            // Comes from the cache when the id matches. For example, saving 10 photos for user 7
            // does one user lookup instead of 10.
            UserTable userTable = getUserTable(userId);
            photoTable.setUser(userTable);
            Dao<PhotoTable, Integer> photoDao = helper.getPhotoDao();
            photoDao.createOrUpdate(photoTable);
        }
    }

    public void deleteByUserId(int userId) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper helper = getDatabaseHelper();
            Dao<PhotoTable, Integer> photoDao = helper.getPhotoDao();
            DeleteBuilder<PhotoTable, Integer> deleteBuilder = photoDao.deleteBuilder();
            UserTable userTable = getUserTable(userId);
            // When no user row is found, nothing is deleted.
            if (userTable != null) {
                deleteBuilder.where().eq("user_id", userTable);
                deleteBuilder.delete();
            }
        }
    }

    /**
     * Package-private lookup on the photoId column that returns the first match, or null when
     * there is none.
     */
    PhotoTable getPhotoTable(int photoId, DatabaseHelper helper) throws SQLException {
        Dao<PhotoTable, Integer> postDao = helper.getPhotoDao();
        PreparedQuery<PhotoTable> getPostPreparedQuery = postDao.queryBuilder().
                where().eq("photoId", photoId)
                .prepare();

        List<PhotoTable> postList = postDao.query(getPostPreparedQuery);
        return postList == null || postList.size() == 0 ? null : postList.get(0);
    }

    public List<Photo> getPhotosForUser(int userId) throws SQLException {
        QueryBuilder<PhotoTable, Integer> photoQb = getDatabaseHelper().getPhotoDao().queryBuilder();
        // Filters user_id by the plain int id and applies no ordering.
        List<PhotoTable> results = photoQb.where().eq("user_id", userId).query();

        return convertFrom(results);
    }

    private List<Photo> convertFrom(List<PhotoTable> result) {
        // Expects a non-null list, because size() is read before the loop.
        List<Photo> photos = new ArrayList<>(result.size());
        for (PhotoTable photoTable : result) {
            photos.add(photoTable.createPhoto());
        }
        return photos;
    }

    public void deleteByPhotoId(int photoId) throws SQLException {
        synchronized (mLock) {
            DeleteBuilder<PhotoTable, Integer> deleteBuilder = getDatabaseHelper().getPhotoDao().deleteBuilder();
            deleteBuilder.where().eq("photoId", photoId);
            // delete returns the number of rows removed, and that count is only logged.
            int count = deleteBuilder.delete();
            Log.d("PhotoDBManager", "deleted count: " + count);
        }
    }

    private UserTable getUserTable(int userId) {
        synchronized (mLock) {
            // A null cache or a different user id triggers a fresh lookup. After a failed lookup
            // the cache stays null, so the next call tries again.
            if (mUserTable == null || mUserTable.getUserId() != userId) {
                try {
                    mUserTable = mUserDBManager.getUserTable(userId, getDatabaseHelper());
                } catch (SQLException e) {
                    mUserTable = null;
                    e.printStackTrace();
                }
            }
            return mUserTable;
        }
    }
}
