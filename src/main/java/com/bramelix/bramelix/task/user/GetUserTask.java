/*
 * Loads a user in stages. It emits the locally stored copy if there is one, then the copy fetched
 * from the server, and saves that copy. It then prunes local posts and comments by the user's
 * friendship status. Finally it downloads the user's photos, replaces the stored ones, and emits
 * the user again with photos attached before completing. A subscriber can therefore receive up to
 * three items for the same user. A NetworkError ends the stream with completion rather than an
 * error, while a SQLException goes to onError.
 */
package com.bramelix.bramelix.task.user;

import android.text.TextUtils;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.UserNetworkManager;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Photo;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.CommentDBManager;
import com.bramelix.bramelix.database.manager.PhotoDBManager;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class GetUserTask extends Task<User> {

    private UserNetworkManager mUserNetworkManager;
    private UserDBManager mUserDBManager;
    private PhotoDBManager mPhotoDBManager;
    private PostDBManager mPostDBManager;
    private CommentDBManager mCommentDBManager;

    /**
     * Set by forId; the cache lookup, the server calls, comment removal and the photo calls all
     * use this id, while post removal uses the id on the fetched user.
     */
    private int mUserId;

    public GetUserTask() {

        super();

        mUserNetworkManager = new UserNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(ApplicationState.getContext()));
        mUserDBManager = new UserDBManager(ApplicationState.getContext());
        mPhotoDBManager = new PhotoDBManager(ApplicationState.getContext());
        mPostDBManager = new PostDBManager(ApplicationState.getContext());
        mCommentDBManager = new CommentDBManager(ApplicationState.getContext());
    }

    public GetUserTask forId(int userId) {

        this.mUserId = userId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super User> subscriber) {


        try {

            // Emit the cached user first, then the fresh one from the server
            User user = mUserDBManager.getUser(mUserId);
            if (user != null) {
                subscriber.onNext(user);
            }

            user = mUserNetworkManager.getUserById(mUserId);
            if (user != null) {
                subscriber.onNext(user);
            }

            // Saving comes before pruning and photo loading, so the stored user is already updated
            // if a later step throws.
            mUserDBManager.createOrUpdate(user);

            // Drop locally stored content hidden by the current block state
            if (TextUtils.equals(user.getFriendshipStatus(), "both_blocked") ||
                    TextUtils.equals(user.getFriendshipStatus(), "blocked_by_other")) {
                mPostDBManager.removePostsByUserId(user.getId());
            }

            // Posts are removed for "both_blocked" and "blocked_by_other", and comments for
            // "blocked" and "both_blocked". So "both_blocked" clears both, "blocked_by_other"
            // clears only posts, and "blocked" clears only comments.
            if (TextUtils.equals(user.getFriendshipStatus(), "blocked") ||
                    TextUtils.equals(user.getFriendshipStatus(), "both_blocked")) {
                mCommentDBManager.removeByUserId(mUserId);
            }

            getPhotos(user, subscriber);

        } catch (NetworkError networkError) {
            networkError.printStackTrace();

            // A failure in any server call, the photo request included, completes the stream
            // normally, so a subscriber that already got the cached user keeps it and sees no
            // error.
            subscriber.onCompleted();

        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * Replaces the user's stored photos with the server's list, then emits the user with photos
     * set and completes. Old rows for the id are deleted before the new ones are written, so
     * photos removed on the server disappear locally. In doTask this is the only success path that
     * reaches onCompleted.
     */
    private void getPhotos(User user, Subscriber<? super User> subscriber) throws NetworkError, SQLException {

        ModelList<Photo> photos = mUserNetworkManager.getPhotosById(mUserId);
        // If the photo request above throws, this delete never runs, so the stored photos survive
        // a network error.
        mPhotoDBManager.deleteByUserId(mUserId);
        mPhotoDBManager.createOrUpdate(photos.getData(), mUserId);
        user.setPhotos(photos.getData());

        subscriber.onNext(user);
        subscriber.onCompleted();

    }
}
