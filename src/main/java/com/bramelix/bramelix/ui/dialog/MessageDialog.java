/*
 * Base class for dialog fragments that carry a title and a message. createArgs packs both strings
 * into an argument Bundle, and onCreate copies them into mTitle and mMessage so that a subclass's
 * onCreateDialog can use them.
 */
package com.bramelix.bramelix.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

/**
 * Base dialog class, that has message and title fields.
 */
public abstract class MessageDialog extends DialogFragment {
    private static final String TITLE_KEY = "title_key";
    private static final String MESSAGE_KEY = "message_key";

    protected String mMessage;
    protected String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // A field is filled only while it is still empty, so a value a subclass set before
        // onCreate is kept. A missing argument bundle or key gives "" rather than null.
        if (TextUtils.isEmpty(mMessage)) {
            mMessage = arguments != null && arguments.get(MESSAGE_KEY) != null ? arguments.getString(MESSAGE_KEY) : "";
        }

        if (TextUtils.isEmpty(mTitle)) {
            mTitle = arguments != null && arguments.get(TITLE_KEY) != null ? arguments.getString(TITLE_KEY) : "";
        }
    }

    protected static Bundle createArgs(String title, String message) {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE_KEY, title);
        arguments.putString(MESSAGE_KEY, message);
        return arguments;
    }
}
