// Stand-in for ArthurHub Android-Image-Cropper's CropImageView (library not served by Maven Central here): only the Guidelines option the crop request takes; this stand-in has no interactive crop window.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /**
     * When the crop window draws its guidelines. CropImageActivity crops without a window, so the
     * choice has no visible effect here.
     */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
