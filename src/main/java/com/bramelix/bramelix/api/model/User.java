/*
 * Maps a server user from JSON through Gson and adds enum decoding for gender. Most fields have a
 * getter and a setter, but validated, timeToRestoreAnon and the two unread counts have only
 * getters, so they change only when Gson fills an object. Equality and hash rest on id alone, so a
 * stale and a fresh copy of the same user are equal, and lists and sets will not tell them apart
 * by content.
 */
package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A user as the server describes it. friendshipStatus is seen from the current user (see
 * UserHelper.FRIENDSHIP_STATUS_*). Two users are equal when their ids are.
 */
public class User {

    @SerializedName("id")
    private int id;

    @SerializedName("email")
    private String email;

    @SerializedName("school_email")
    private String schoolEmail;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("description")
    private String description;

    /**
     * Lowercase Gender value ("male", "female") or null while the user has not set it.
     */
    @SerializedName("gender")
    private String gender;

    @SerializedName("avatar")
    private Avatar avatar;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * likesCollected and the counters below are 0 when their keys are missing, as Gson leaves
     * primitive fields at their defaults.
     */
    @SerializedName("likes_collected")
    private int likesCollected;

    @SerializedName("available_anonymous_post_count")
    private int availableAnonymousPostCount;

    /**
     * Stored and returned as raw text with no check; it stays null when the key is absent.
     */
    @SerializedName("friendship_status")
    private String friendshipStatus;

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("has_anon_ban")
    private boolean hasAnonBan;

    /**
     * No setter exists for validated, so only Gson or reflection can set it; a new User reports
     * false.
     */
    @SerializedName("validated")
    private boolean validated;

    /**
     * Null when the JSON has no school key.
     */
    @SerializedName("school")
    private School school;

    /**
     * Exists (empty) on a new User, so photos can be appended to it.
     */
    @SerializedName("photos")
    private List<Photo> photos = new ArrayList<>();

    @SerializedName("stud_card_photo")
    private StudCardPhoto studCardPhoto;

    /**
     * Milliseconds until an anonymous post becomes available again; 0 means no countdown.
     */
    @SerializedName("time_to_restore_anon")
    private long timeToRestoreAnon;

    @SerializedName("unread_conversations_count")
    private int unreadConversationsCount;

    @SerializedName("unread_notifications_count")
    private int unreadNotificationsCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSchoolEmail() {
        return schoolEmail;
    }

    public void setSchoolEmail(String schoolEmail) {
        this.schoolEmail = schoolEmail;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The stored text read as a Gender in any case, e.g. "male" gives MALE. Null or empty text
     * gives null.
     */
    public Gender getGender() {
        // Empty text counts as no gender, since valueOf would throw on an empty name.
        if (gender == null || gender.isEmpty()) {
            return null;
        }
        // Locale.US makes the upper-casing independent of the device locale, e.g. "female" gives
        // FEMALE; text naming no Gender constant makes valueOf throw IllegalArgumentException.
        return Gender.valueOf(gender.toUpperCase(Locale.US));
    }

    /**
     * Takes the text form, e.g. Gender.MALE.toString().
     */
    public void setGender(String gender) {
        // The text is stored unchecked; bad values surface only when getGender is called.
        this.gender = gender;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getLikesCollected() {
        return likesCollected;
    }

    public void setLikesCollected(int likesCollected) {
        this.likesCollected = likesCollected;
    }

    public int getAvailableAnonymousPostCount() {
        return availableAnonymousPostCount;
    }

    public void setAvailableAnonymousPostCount(int availableAnonymousPostCount) {
        this.availableAnonymousPostCount = availableAnonymousPostCount;
    }

    public String getFriendshipStatus() {
        return friendshipStatus;
    }

    public void setFriendshipStatus(String friendshipStatus) {
        this.friendshipStatus = friendshipStatus;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHasAnonBan() {
        return hasAnonBan;
    }

    public void setHasAnonBan(boolean hasAnonBan) {
        this.hasAnonBan = hasAnonBan;
    }

    /**
     * Read-only from Java code; it reflects the last JSON the object was filled from.
     */
    public boolean isValidated() {
        return validated;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    /**
     * Returns the stored list itself, so changes to it change this user.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * Replaces the list outright, including with null, after which getPhotos returns null too.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public StudCardPhoto getStudCardPhoto() {
        return studCardPhoto;
    }

    public void setStudCardPhoto(StudCardPhoto studCardPhoto) {
        this.studCardPhoto = studCardPhoto;
    }

    /**
     * Read-only; e.g. 90000 means 90 seconds until an anonymous post is available again.
     */
    public long getTimeToRestoreAnon() {
        return timeToRestoreAnon;
    }

    /**
     * Both unread counts have no setter and stay at the parsed values until a new User is read.
     */
    public int getUnreadConversationsCount() {
        return unreadConversationsCount;
    }

    public int getUnreadNotificationsCount() {
        return unreadNotificationsCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass keeps subclass instances from equaling a plain User.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only ids are compared; names, counts and photos are ignored.
        return id == ((User) o).id;
    }

    @Override
    public int hashCode() {
        // The id is the hash, consistent with equals comparing nothing else.
        return id;
    }

}
