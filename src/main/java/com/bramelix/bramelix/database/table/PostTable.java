/*
 * Stores one post with its content, location, lifetime, avatar, vote and comment counters, and
 * converts it to and from the API Post model. Hashtag, mention and comment rows live in their own
 * tables and point back at this row. ORMLite fills the three eager collections when a post is
 * read, so createPost can rebuild nested comments, mentions and hashtags from them. update copies
 * only scalar fields, so the user link and the child rows must be written separately. The public
 * constants let queries name these columns.
 */
package com.bramelix.bramelix.database.table;

import com.bramelix.bramelix.api.model.Avatar;
import com.bramelix.bramelix.api.model.Entity;
import com.bramelix.bramelix.api.model.Post;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.util.Date;

public class PostTable implements Serializable {

    /**
     * The fields below use these constants as their column names, so changing a constant renames
     * the stored column that queries must match.
     */
    public static final String COMMENTS_KIND="comments_kind";
    public static final String VISIBILITY="visibility";
    public static final String USER_ID="user_id";
    public static final String POST_ID="post_id";
    public static final String KIND="kind";

    /**
     * Local key generated by the database. Child tables reference this id, not postId, which holds
     * the server's id.
     */
    @DatabaseField(generatedId = true, columnName="id")
    private int id;

    @DatabaseField(columnName=POST_ID)
    private int postId;

    @DatabaseField(columnName="content")
    private String content;

    @DatabaseField(columnName="latitude")
    private double latitude;

    @DatabaseField(columnName = "range")
    private double range;

    @DatabaseField(columnName="longitude")
    private double longitude;

    @DatabaseField(columnName="lifetime")
    private long lifetime;

    @DatabaseField(columnName=KIND)
    private String kind;

    @DatabaseField(columnName="created_at")
    private Date createdAt;

    @DatabaseField(columnName="gender")
    private String gender;

    @DatabaseField(columnName="avatar_medium")
    private String avatarMedium;

    @DatabaseField(columnName="avatar_original")
    private String avatarOriginal;

    @DatabaseField(columnName="like_count")
    private int likes;

    @DatabaseField(columnName="dislike_count")
    private int dislikes;

    @DatabaseField(columnName="address")
    private String address;

    /**
     * Required author link: the column is NOT NULL, and foreignAutoRefresh loads the UserTable
     * that createPost converts into the API user.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index=true, canBeNull=false, columnName="user")
    private UserTable user;

    @DatabaseField(columnName=COMMENTS_KIND)
    private String commentsKind;

    @DatabaseField(columnName=VISIBILITY)
    private String visibility;

    @DatabaseField(columnName="comments_count")
    private int commentsCount;

    @DatabaseField(columnName="commented_by_you")
    private boolean commentedByYou;

    /**
     * Stored as text; update writes the vote's toString() form, or null when there is no vote.
     */
    @DatabaseField(columnName="my_vote")
    private String myVote;

    @DatabaseField(columnName="avatar_original_file_size")
    private int avatarOriginalFileSize;

    @DatabaseField(columnName="avatar_file_type")
    private String avatarFileType;

    /**
     * Eager collection of hashtag rows whose post column points at this row, filled each time the
     * post is queried. It can be null on an instance ORMLite has not populated, which createPost
     * checks for.
     */
    @ForeignCollectionField(eager = true, columnName="post_hashtags")
    private ForeignCollection<PostHashtagTable> postHashtags;

    @ForeignCollectionField(eager = true, columnName="post_mentions")
    private ForeignCollection<PostMentionTable> postMentions;

    /**
     * Comment rows linked to this post, loaded eagerly alongside the hashtags and mentions
     * whenever the post is read.
     */
    @ForeignCollectionField(eager = true, columnName="post_comments")
    private ForeignCollection<CommentTable> comments;

    @DatabaseField(columnName="youtube_video_id")
    private String youtubeVideoId;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        this.range = range;
    }

    public UserTable getUser() {
        return user;
    }

    public void setUser(UserTable user) {
        this.user = user;
    }

    public String getCommentsKind() {
        return commentsKind;
    }

    public void setCommentsKind(String commentsKind) {
        this.commentsKind = commentsKind;
    }

    public boolean isCommentedByYou() {
        return commentedByYou;
    }

    public void setCommentedByYou(boolean commentedByYou) {
        this.commentedByYou = commentedByYou;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public ForeignCollection<CommentTable> getComments() {
        return comments;
    }

    public void setComments(ForeignCollection<CommentTable> comments) {
        this.comments = comments;
    }

    public ForeignCollection<PostMentionTable> getPostMentions() {
        return postMentions;
    }

    public void setPostMentions(ForeignCollection<PostMentionTable> postMentions) {
        this.postMentions = postMentions;
    }

    public String getMyVote() {
        return myVote;
    }

    public void setMyVote(String myVote) {
        this.myVote = myVote;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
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

    public long getLifetime() {
        return lifetime;
    }

    public void setLifetime(long lifetime) {
        this.lifetime = lifetime;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public ForeignCollection<PostHashtagTable> getPostHashtags() {
        return postHashtags;
    }

    public void setPostHashtags(ForeignCollection<PostHashtagTable> postHashtags) {
        this.postHashtags = postHashtags;
    }

    public int getAvatarOriginalFileSize() {
        return avatarOriginalFileSize;
    }

    public void setAvatarOriginalFileSize(int avatarOriginalFileSize) {
        this.avatarOriginalFileSize = avatarOriginalFileSize;
    }

    public String getAvatarFileType() {
        return avatarFileType;
    }

    public void setAvatarFileType(String avatarFileType) {
        this.avatarFileType = avatarFileType;
    }

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    public void setYoutubeVideoId(String youtubeVideoId) {
        this.youtubeVideoId = youtubeVideoId;
    }

    /**
     * Builds a new Post from the stored columns and the loaded child rows. An Avatar is always
     * attached, even when its fields are null, and the user is converted only when the link is
     * present. Null collections and null elements inside them are skipped instead of failing the
     * whole conversion.
     */
    public Post createPost() {
        Post post = new Post();
        post.setAddress(getAddress());
        post.setAddress(getAddress());

        // The Entity must exist before the mention and hashtag loops below, which add to its
        // lists.
        post.setEntity(new Entity());
        post.setId(getPostId());
        post.setGender(getGender());

        Avatar avatar = new Avatar();
        avatar.setMedium(getAvatarMedium());
        avatar.setOriginal(getAvatarOriginal());
        avatar.setFileType(getAvatarFileType());
        avatar.setOriginalFileSize(getAvatarOriginalFileSize());
        post.setAvatar(avatar);
        post.setContent(getContent());
        post.setCreatedAt(getCreatedAt());
        post.setDislikes(getDislikes());
        post.setLikes(getLikes());
        post.setLifetime(getLifetime());
        // Tests the field directly, so a post without a loaded user gets no user instead of
        // throwing inside getUser().createUser().
        if(user != null) {
            post.setUser(getUser().createUser());
        }
        post.setKind(getKind());
        post.setVisibility(getVisibility());
        post.setLatitude(getLatitude());
        post.setLongitude(getLongitude());
        post.setMyVote(getMyVote());
        post.setCommentsCount(getCommentsCount());
        post.setCommentedByYou(isCommentedByYou());
        post.setCommentsKind(getCommentsKind());
        post.setRange(getRange());
        post.setYoutubeVideoId(getYoutubeVideoId());

        // process post comments
        if(comments != null && comments.size() > 0){
            // Each stored comment row is converted with createComment and appended to the list the
            // Post supplies.
            for(CommentTable comment: comments) {
                if(comment != null) {
                    post.getComments().add(comment.createComment());
                }
            }
        }

        //process post mentions
        if(postMentions != null && postMentions.size() > 0){
            for(PostMentionTable mention: postMentions) {
                if(mention != null) {
                    // Mentions go into the Entity's user-mention list rather than onto the Post
                    // itself.
                    post.getEntity().getUserMentions().add(mention.createPostMention());
                }
            }
        }

        //process post hashtags
        if(postHashtags != null && postHashtags.size() > 0){
            for(PostHashtagTable hashtag: postHashtags) {
                if(hashtag != null) {
                    // Each row becomes a HashTag whose indices are [start, end], so a hashtag
                    // stored at 5 and 11 comes back as [5, 11].
                    post.getEntity().getHashtags().add(hashtag.createPostHashtag());
                }
            }
        }

        return post;
    }

    /**
     * Leaves the local id, user and child collections as they are. When the Post has no avatar,
     * the four avatar columns keep their earlier values instead of being cleared.
     */
    public void update(Post post) {
        setPostId(post.getId());
        setGender(post.getGender());
        if(post.getAvatar() != null) {
            setAvatarMedium(post.getAvatar().getMedium());
            setAvatarOriginal(post.getAvatar().getOriginal());
            setAvatarFileType(post.getAvatar().getFileType());
            setAvatarOriginalFileSize(post.getAvatar().getOriginalFileSize());
        }
        setAddress(post.getAddress());
        setContent(post.getContent());
        setCreatedAt(post.getCreatedAt());
        setDislikes(post.getDislikes());
        setLikes(post.getLikes());
        setLifetime(post.getLifetime());
        setKind(post.getKind());
        setVisibility(post.getVisibility());
        setLatitude(post.getLatitude());
        setLongitude(post.getLongitude());
        setCommentsCount(post.getCommentsCount());
        setCommentedByYou(post.isCommentedByYou());
        setCommentsKind(post.getCommentsKind());
        setRange(post.getRange());
        setYoutubeVideoId(post.getYoutubeVideoId());
        // A null vote stores null; otherwise only the vote's string form is kept.
        setMyVote(post.getMyVote() == null ? null: post.getMyVote().toString());
    }
}
