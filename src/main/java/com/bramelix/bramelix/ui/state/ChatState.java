/*
 * Gson-mapped holder for a chat draft: the message text, the path of an attached image file, and
 * whether that image came from the camera.
 */
package com.bramelix.bramelix.ui.state;

import com.google.gson.annotations.SerializedName;

public class ChatState {

    /**
     * JSON keys are fixed by these annotations, so renaming a field does not change the saved or
     * parsed form.
     */
    @SerializedName("message")
    private String message;

    @SerializedName("taken_from_camera")
    private boolean takenFromCamera;

    @SerializedName("image_file_path")
    private String imageFilePath;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isTakenFromCamera() {
        return takenFromCamera;
    }

    public void setTakenFromCamera(boolean takenFromCamera) {
        this.takenFromCamera = takenFromCamera;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }
}
