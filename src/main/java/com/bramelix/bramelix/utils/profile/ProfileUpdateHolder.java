/*
 * A mutable holder for one profile edit that is filled through setters and read field by field.
 * Its only derived value is the avatar, which is turned from a stored path into an upload part
 * when it is requested. None of the setters checks its input.
 */
package com.bramelix.bramelix.utils.profile;

import android.text.TextUtils;

import com.bramelix.bramelix.api.model.Gender;

import java.io.File;

import retrofit.mime.TypedFile;

/**
 * The profile fields of one update request. Only fields that were set are non-null, and null
 * fields are left out of the request.
 */
public class ProfileUpdateHolder {

    /**
     * Avatar files are always sent as JPEG.
     */
    private static final String AVATAR_MIME_TYPE = "image/jpeg";

    /**
     * Kept as a path and wrapped into a file only when getAvatar is called, so setting it does no
     * file access.
     */
    private String mAvatarPath;
    /**
     * Stored for callers only: getAvatar sends the same JPEG part whatever this flag says.
     */
    private boolean mTakenFromCamera;
    private String mNickname;
    private String mFirstName;
    private String mLastName;
    private String mDescription;
    /**
     * The three password fields are stored as given; nothing here checks that the new and confirm
     * values match.
     */
    private String mCurrentPassword;
    private String mNewPassword;
    private String mConfirmPassword;
    private Gender mGender;

    /**
     * The file at the avatar path, or null when no path was set.
     */
    public TypedFile getAvatar() {
        // TextUtils.isEmpty is true for both null and "", so an empty path also means no avatar is
        // sent, instead of a part for an unnamed file.
        if (TextUtils.isEmpty(mAvatarPath)) {
            return null;
        }
        // A new TypedFile is built on each call, and the file is not checked for existence at this
        // point.
        return new TypedFile(AVATAR_MIME_TYPE, new File(mAvatarPath));
    }

    public void setAvatarPath(String avatarPath) {
        mAvatarPath = avatarPath;
    }

    public boolean isTakenFromCamera() {
        return mTakenFromCamera;
    }

    public void setTakenFromCamera(boolean takenFromCamera) {
        mTakenFromCamera = takenFromCamera;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCurrentPassword() {
        return mCurrentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        mCurrentPassword = currentPassword;
    }

    public String getNewPassword() {
        return mNewPassword;
    }

    public void setNewPassword(String newPassword) {
        mNewPassword = newPassword;
    }

    public String getConfirmPassword() {
        return mConfirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        mConfirmPassword = confirmPassword;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }
}
