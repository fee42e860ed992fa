/*
 * Refreshes the signed-in user's profile and photo gallery from the server into the local
 * database, then emits the stored user. The steps run in a fixed order: fetch the profile, delete
 * that user's cached photos, save the user, record the user id on the current session, fetch
 * photos and store them under that id, then reread the user. An SQLException or NetworkError at
 * any step stops the chain and goes to onError. Database writes made before the failure stay
 * applied.
 */
package com.bramelix.bramelix.task.profile;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Photo;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.PhotoDBManager;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class GetProfileTask extends Task<User> {

    private final ProfileNetworkManager mProfileNetworkManager;
    private final PhotoDBManager mPhotoDBManager;
    private final UserDBManager mUserDBManager;

    public GetProfileTask() {
        Context context = ApplicationState.getContext();
        mProfileNetworkManager = new ProfileNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(context));
        mUserDBManager = new UserDBManager(context);
        mPhotoDBManager = new PhotoDBManager(context);
    }

    @Override
    protected void doTask(Subscriber<? super User> subscriber) {
        try {
            User user = mProfileNetworkManager.getProfile();
            // Clearing the old rows first means photos removed on the server do not linger once
            // the new list is written.
            mPhotoDBManager.deleteByUserId(user.getId());

            mUserDBManager.createOrUpdate(user);
            ApplicationState.getCurrentSession().setUserId(user.getId());

            ModelList<Photo> photos = mProfileNetworkManager.getPhotos();

            mPhotoDBManager.createOrUpdate(photos.getData(), user.getId());

            // Emits the database copy rather than the network object, so subscribers get what was
            // actually stored.
            user = mUserDBManager.getUser(user.getId());
            subscriber.onNext(user);
            subscriber.onCompleted();
        } catch (SQLException | NetworkError e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
