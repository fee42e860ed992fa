/*
 * Picks a text size by line count and returns it divided by the screen density.
 */
package com.bramelix.bramelix.utils;

import android.content.Context;

import com.bramelix.bramelix.R;

public class TextHelper {

    public static float getTextSizeAccordingLinesCountSP(Context context, int linesCount) {
        float density = context.getResources().getDisplayMetrics().density;

        // More than one line selects dimen_text_medium, and otherwise chat_message_text_size is
        // used; getDimension returns pixels, so 32 px at a density of 2.0 gives 16.
        float textSizePixels = context.getResources().getDimension(linesCount > 1 ? R.dimen.dimen_text_medium: R.dimen.chat_message_text_size);
        return textSizePixels / density;
    }

}
