package com.bramelix.bramelix.api.model.webpreview;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Images and videos found behind a link typed into a new post. Both lists exist (empty) on a new
 * WebPreview.
 */
public class WebPreview {

    @SerializedName("images")
    private List<WebPreviewImage> images = new ArrayList<>();

    @SerializedName("videos")
    private List<WebPreviewVideo> videos = new ArrayList<>();

    public List<WebPreviewImage> getImages() {
        return images;
    }

    public List<WebPreviewVideo> getVideos() {
        return videos;
    }

}
