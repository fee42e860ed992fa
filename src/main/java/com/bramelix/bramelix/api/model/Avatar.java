package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Image URLs of a picture (user avatar, post image, message image, photo). The URLs are null when
 * there is no picture. fileType tells a GIF ("gif") apart from other images.
 */
public class Avatar {

    @SerializedName("medium")
    private String medium;

    @SerializedName("original")
    private String original;

    @SerializedName("file_type")
    private String fileType;

    @SerializedName("original_file_size")
    private int originalFileSize;

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getOriginalFileSize() {
        return originalFileSize;
    }

    public void setOriginalFileSize(int originalFileSize) {
        this.originalFileSize = originalFileSize;
    }

}
