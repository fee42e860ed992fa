package com.bramelix.bramelix.ui.adapter.dialog;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.widget.ArrayAdapter;

/**
 * Rows of a chooser dialog: the strings of a string-array resource, in the framework's dialog item
 * layout.
 */
public class DialogChooserAdapter extends ArrayAdapter<String> {

    public DialogChooserAdapter(Context context, @ArrayRes int arrayResId) {
        super(context, android.R.layout.select_dialog_item, context.getResources().getStringArray(arrayResId));
    }
}
