/*
 * Stores one photo owned by a user as a row with its server id and two image URLs, and converts it
 * to and from the API Photo model, where the URLs sit in a nested Avatar. createPhoto builds a new
 * Photo with a fresh Avatar; update copies the id and URLs in and leaves the local id and user
 * link alone.
 */
package com.bramelix.bramelix.database.table;

import com.bramelix.bramelix.api.model.Avatar;
import com.bramelix.bramelix.api.model.Photo;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * ***************************************************************************************************************************************
 * photo
 * ***************************************************************************************************************************************
 */
public class PhotoTable implements Serializable {

    /**
     * Holds the owning user's id; the UserTable is loaded when a photo is queried, and the index
     * speeds lookups of a user's photos.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index=true)
    private UserTable user;

    /**
     * Database-generated local key, separate from photoId, which is the server's id.
     */
    @DatabaseField(generatedId = true, columnName="id")
    private int id;

    @DatabaseField(columnName="photoId")
    private int photoId;

    @DatabaseField(columnName="avatar_medium")
    private String avatarMedium;

    @DatabaseField(columnName="avatar_original")
    private String avatarOriginal;

    public UserTable getUser() {
        return user;
    }

    public void setUser(UserTable user) {
        this.user = user;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getAvatarMedium() {
        return avatarMedium;
    }

    public void setAvatarMedium(String avatarMedium) {
        this.avatarMedium = avatarMedium;
    }

    public String getAvatarOriginal() {
        return avatarOriginal;
    }

    public void setAvatarOriginal(String avatarOriginal) {
        this.avatarOriginal = avatarOriginal;
    }

    public Photo createPhoto() {
        Photo photo  = new Photo();


        Avatar avatar = new Avatar();
        photo.setAvatar(avatar);

        avatar.setMedium(getAvatarMedium());
        avatar.setOriginal(getAvatarOriginal());
        photo.setId(getPhotoId());
        return photo;
    }

    /**
     * Expects photo.getAvatar() to be non-null; with a null avatar this throws
     * NullPointerException before either URL is written.
     */
    public void update(Photo photo) {
        setPhotoId(photo.getId());
        setAvatarMedium(photo.getAvatar().getMedium());
        setAvatarOriginal(photo.getAvatar().getOriginal());
    }
}
