/*
 * Maps a server post from JSON through Gson, one field per key, and adds a few derived reads on
 * top. Enum-valued fields are kept as strings and turned into enums only when read, in getMyVote,
 * isAnonymous and hasPublicComments, so unknown text is stored without complaint. The getUser*
 * helpers reach into the nested User and give null when it is missing. Identity rests on id alone,
 * so two copies of a post with different counts or comments count as the same in sets and list
 * lookups.
 */
package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A post as the server describes it. kind, visibility, gender, commentsKind and myVote hold the
 * lowercase text of their enums (PostKind, PostVisibility, Gender, CommentKind, VoteKind). Two
 * posts are equal when their ids are.
 */
public class Post {

    @SerializedName("id")
    private int id;

    @SerializedName("content")
    private String content;

    /**
     * Both coordinates stay 0.0 when the JSON lacks them, since Gson leaves primitive fields at
     * their defaults.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    /**
     * Range in kilometres.
     */
    @SerializedName("range")
    private double range;

    /**
     * Seconds the post lives after createdAt.
     */
    @SerializedName("lifetime")
    private long lifetime;

    /**
     * With lifetime this gives the end of the post: createdAt plus lifetime times 1000 ms, e.g. a
     * lifetime of 3600 ends it one hour after createdAt.
     */
    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("address")
    private String address;

    @SerializedName("kind")
    private String kind;

    @SerializedName("visibility")
    private String visibility;

    /**
     * The audience gender ("common", "male" or "female"), not the author's.
     */
    @SerializedName("gender")
    private String gender;

    @SerializedName("comments_kind")
    private String commentsKind;

    @SerializedName("avatar")
    private Avatar avatar;

    /**
     * likes and dislikes are separate counts; nothing here keeps them in step with myVote.
     */
    @SerializedName("likes")
    private int likes;

    @SerializedName("dislikes")
    private int dislikes;

    @SerializedName("user")
    private User user;

    /**
     * The count as the server reports it; it is not computed from the comments list.
     */
    @SerializedName("comments_count")
    private int commentsCount;

    @SerializedName("commented_by_you")
    private boolean commentedByYou;

    /**
     * The current user's vote, "like" or "dislike", or null without a vote.
     */
    @SerializedName("my_vote")
    private String myVote;

    @SerializedName("youtube_video_id")
    private String youtubeVideoId;

    @SerializedName("entity")
    private Entity entity;

    /**
     * Exists (empty) on a new Post, so comments can be appended to it.
     */
    @SerializedName("comments")
    private List<Comment> comments = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        this.range = range;
    }

    public long getLifetime() {
        return lifetime;
    }

    public void setLifetime(long lifetime) {
        this.lifetime = lifetime;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCommentsKind() {
        return commentsKind;
    }

    public void setCommentsKind(String commentsKind) {
        this.commentsKind = commentsKind;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public boolean isCommentedByYou() {
        return commentedByYou;
    }

    public void setCommentedByYou(boolean commentedByYou) {
        this.commentedByYou = commentedByYou;
    }

    /**
     * The stored text read as a VoteKind in any case. Null or empty text (no vote) gives null.
     */
    public VoteKind getMyVote() {
        // Empty text is treated like null, since valueOf would throw on an empty name.
        if (myVote == null || myVote.isEmpty()) {
            return null;
        }
        // Locale.US keeps the upper-casing independent of the device locale, e.g. "like" becomes
        // LIKE; text that names no VoteKind constant makes valueOf throw IllegalArgumentException.
        return VoteKind.valueOf(myVote.toUpperCase(Locale.US));
    }

    /**
     * Takes the text form, e.g. VoteKind.LIKE.toString(), or null to clear the vote.
     */
    public void setMyVote(String myVote) {
        // The text is not checked here; a value that names no VoteKind only fails later, when
        // getMyVote reads it.
        this.myVote = myVote;
    }

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    public void setYoutubeVideoId(String youtubeVideoId) {
        this.youtubeVideoId = youtubeVideoId;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    /**
     * Returns the stored list itself, so adding to it changes this post.
     */
    public List<Comment> getComments() {
        return comments;
    }

    /**
     * A null kind gives false, because equalsIgnoreCase returns false for null; case differences
     * in kind are ignored.
     */
    public boolean isAnonymous() {
        return PostKind.ANONYMOUS.toString().equalsIgnoreCase(kind);
    }

    /**
     * Same test as isAnonymous, applied to commentsKind.
     */
    public boolean hasPublicComments() {
        return CommentKind.PUBLIC_COMMENTS.toString().equalsIgnoreCase(commentsKind);
    }

    /**
     * The author's names and gender; null when the post has no user.
     */
    public String getUserFirstName() {
        return user == null ? null : user.getFirstName();
    }

    public String getUserLastName() {
        return user == null ? null : user.getLastName();
    }

    public String getUserNickname() {
        return user == null ? null : user.getNickname();
    }

    public Gender getUserGender() {
        // Delegates to User.getGender, so unknown gender text on the author throws there.
        return user == null ? null : user.getGender();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass never equals a plain Post.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only ids are compared; content, counts and the user are ignored.
        return id == ((Post) o).id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, matching equals, which compares nothing else.
        return id;
    }

}
