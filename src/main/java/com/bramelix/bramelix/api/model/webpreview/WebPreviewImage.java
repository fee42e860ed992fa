package com.bramelix.bramelix.api.model.webpreview;

import com.google.gson.annotations.SerializedName;

/**
 * An image of a web preview. type is the image's file type, e.g. "gif".
 */
public class WebPreviewImage {

    @SerializedName("url")
    private String url;

    @SerializedName("type")
    private String type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
