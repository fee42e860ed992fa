/*
 * Holds the fixed file name for a screenshot image.
 */
package com.bramelix.bramelix.utils;

public class Constants {

    public static final String SCREENSHOT_FILENAME = "bramelix_screenshot.jpg";

}
