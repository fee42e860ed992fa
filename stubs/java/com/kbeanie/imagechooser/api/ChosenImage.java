// Stand-in for kbeanie image-chooser-library's ChosenImage (library not served by Maven Central here): the local file of a picked or captured image.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String mFilePathOriginal;
    private final String mExtension;

    ChosenImage(String filePathOriginal, String extension) {
        mFilePathOriginal = filePathOriginal;
        mExtension = extension;
    }

    /**
     * Absolute path of the app's own copy of the image.
     */
    public String getFilePathOriginal() {
        return mFilePathOriginal;
    }

    /**
     * Lower-case file extension without the dot, e.g. "jpg" or "gif".
     */
    public String getExtension() {
        return mExtension;
    }
}
