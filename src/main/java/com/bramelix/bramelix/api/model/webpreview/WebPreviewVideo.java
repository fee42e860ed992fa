package com.bramelix.bramelix.api.model.webpreview;

import com.google.gson.annotations.SerializedName;

/**
 * A video of a web preview: its provider (e.g. "youtube") and its id there.
 */
public class WebPreviewVideo {

    @SerializedName("video_id")
    private String videoId;

    @SerializedName("provider")
    private String provider;

    public String getVideoId() {
        return videoId;
    }

    public String getProvider() {
        return provider;
    }

}
