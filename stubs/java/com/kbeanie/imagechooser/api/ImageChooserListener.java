// Stand-in for kbeanie image-chooser-library's ImageChooserListener (library not served by Maven Central here): hears the outcome of ImageChooserManager.submit (possibly on a worker thread).
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
