/*
 * Holds a post that is being composed, with the UI choices around it, in a form Gson can save and
 * restore through the annotated keys. The wrapped Post is created with defaults for gender, kind,
 * visibility and comment kind, plus empty content, so a fresh state already reads as a complete
 * draft. The image path and its from-URL flag are set together by one setter.
 */
package com.bramelix.bramelix.ui.state;

import com.bramelix.bramelix.api.model.CommentVisibilityKind;
import com.bramelix.bramelix.api.model.Gender;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.api.model.PostVisibility;
import com.google.gson.annotations.SerializedName;

/**
 * Keeps the state of a post being created.
 */
public class PostCreationState {

    @SerializedName("image_file_path")
    private String imageFilePath;

    @SerializedName("range_index")
    private int rangeIndex;

    @SerializedName("taken_from_camera")
    private boolean takenFromCamera;

    @SerializedName("youtube_video_id")
    private String youtubeVideoId;

    private boolean fromUrl;

    @SerializedName("post")
    private Post post = new Post();

    /**
     * Defaults are stored as the enums' toString() values, because Post keeps these properties as
     * strings. Later code compares them as strings.
     */
    public PostCreationState() {
        post.setGender(Gender.COMMON.toString());
        post.setKind(PostKind.REGULAR.toString());
        post.setVisibility(PostVisibility.OVERALL.toString());
        post.setCommentsKind(CommentVisibilityKind.PRIVATE_COMMENTS.toString());
        post.setContent("");

        // The range index starts at 4, the camera flag at false, and the image path at empty,
        // marked as not from a URL.
        setRangeIndex(4);
        setTakenFromCamera(false);
        setImageFilePath("", false);
    }

    public int getRangeIndex() {
        return rangeIndex;
    }

    public void setRangeIndex(int rangeIndex) {
        this.rangeIndex = rangeIndex;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    /**
     * Path and origin change together, so a new path cannot keep a stale from-URL flag. Use
     * setFromUrl to change only the flag.
     */
    public void setImageFilePath(String imageFilePath, boolean isFromUrl) {
        this.imageFilePath = imageFilePath;
        this.fromUrl = isFromUrl;
    }

    public boolean isImageFromUrl(){
        return fromUrl;
    }

    public void setFromUrl(boolean fromUrl) {
        this.fromUrl = fromUrl;
    }

    public boolean isTakenFromCamera() {
        return takenFromCamera;
    }

    public void setTakenFromCamera(boolean takenFromCamera) {
        this.takenFromCamera = takenFromCamera;
    }

    public Post getPost() {
        return post;
    }

    /**
     * Replaces the whole Post, including the defaults set in the constructor. A caller passing its
     * own Post must fill those fields itself.
     */
    public void setPost(Post post) {
        this.post = post;
    }

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    public void setYoutubeVideoId(String youtubeVideoId) {
        this.youtubeVideoId = youtubeVideoId;
    }

}
