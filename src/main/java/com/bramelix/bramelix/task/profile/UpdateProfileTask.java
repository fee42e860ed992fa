/*
 * Collects profile edits in a ProfileUpdateHolder through chained setters, sends them in one
 * update request, saves the returned user locally and emits the copy read back from the database.
 * Each setter writes straight into the same holder. Calling a setter twice keeps only the last
 * value, and fields never set keep whatever the holder started with. NetworkError or SQLException
 * goes to onError. If the local save fails after the server accepted the update, the server side
 * stays changed.
 */
package com.bramelix.bramelix.task.profile;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.api.model.Gender;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;
import com.bramelix.bramelix.utils.profile.ProfileUpdateHolder;

import java.sql.SQLException;

import rx.Subscriber;

public class UpdateProfileTask extends Task<User> {

    private final ProfileNetworkManager mProfileNetworkManager;
    private final UserDBManager mUserDBManager;
    /**
     * Created once per task instance, so edits accumulate here until doTask sends the holder.
     */
    private ProfileUpdateHolder mProfileUpdateHolder;

    public UpdateProfileTask() {
        Context context = ApplicationState.getContext();
        mProfileNetworkManager = new ProfileNetworkManager(ApplicationState.getApiManager(),
                new ErrorHandler(context));
        mUserDBManager = new UserDBManager(context);
        mProfileUpdateHolder = new ProfileUpdateHolder();
    }

    public UpdateProfileTask setNickname(String nickname) {
        mProfileUpdateHolder.setNickname(nickname);
        return this;
    }

    /**
     * Path and camera flag are stored together so the holder always has both values for the
     * avatar.
     */
    public UpdateProfileTask setAvatar(String avatar, boolean isTakenFromCamera) {
        mProfileUpdateHolder.setAvatarPath(avatar);
        mProfileUpdateHolder.setTakenFromCamera(isTakenFromCamera);
        return this;
    }

    public UpdateProfileTask setFirstName(String firstName) {
        mProfileUpdateHolder.setFirstName(firstName);
        return this;
    }

    public UpdateProfileTask setLastName(String lastName) {
        mProfileUpdateHolder.setLastName(lastName);
        return this;
    }

    public UpdateProfileTask setDescription(String description) {
        mProfileUpdateHolder.setDescription(description);
        return this;
    }

    /**
     * All three password values are set in one call and travel together in the update request.
     */
    public UpdateProfileTask withPasswordParams(String currentPassword, String newPassword, String confirmPassword) {
        mProfileUpdateHolder.setCurrentPassword(currentPassword);
        mProfileUpdateHolder.setNewPassword(newPassword);
        mProfileUpdateHolder.setConfirmPassword(confirmPassword);
        return this;
    }

    public UpdateProfileTask setGender(Gender gender) {
        mProfileUpdateHolder.setGender(gender);
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super User> subscriber) {
        try {
            User userFromBackEnd = mProfileNetworkManager.updateProfile(mProfileUpdateHolder);

            // The server's returned user is written first, so the local row matches the accepted
            // update.
            mUserDBManager.createOrUpdate(userFromBackEnd);

            // Reread by id so the emitted user is the database version just written.
            User user = mUserDBManager.getUser(userFromBackEnd.getId());

            subscriber.onNext(user);
            subscriber.onCompleted();
        } catch (NetworkError | SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

}
