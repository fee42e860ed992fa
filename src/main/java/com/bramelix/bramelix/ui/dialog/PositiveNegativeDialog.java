/*
 * Two-button variant of AlertDialog built with the platform builder. getDialog stores the message
 * with an empty title, plus optional button labels. onCreateDialog builds the dialog once and
 * caches it in the inherited mDialog, just as the parent does. When a label key is absent, the
 * label falls back to the ok or cancel string resource. The positive button dismisses and then
 * calls the inherited mOnOkClickListener; the negative button only dismisses.
 */
package com.bramelix.bramelix.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.bramelix.bramelix.R;

/**
 * Alert dialog with two buttons.
 */
public class PositiveNegativeDialog extends AlertDialog {
    /**
     * These keys share the Bundle with MessageDialog's title and message keys, and their values
     * differ from those, so nothing is overwritten.
     */
    public static final String POSITIVE_BUTTON_NAME_TEXT_KEY = "POSITIVE_BUTTON_NAME_TEXT_KEY";
    public static final String NEGATIVE_BUTTON_NAME_TEXT_KEY = "NEGATIVE_BUTTON_NAME_TEXT_KEY";

    public static PositiveNegativeDialog getDialog(String message) {
        PositiveNegativeDialog dialog = new PositiveNegativeDialog();
        // The empty title means onCreateDialog skips setTitle.
        Bundle args = createArgs("", message);
        dialog.setArguments(args);
        return dialog;
    }

    public static PositiveNegativeDialog getDialog(String message, String positiveButtonText,
                                                   String negativeButtonText) {
        PositiveNegativeDialog dialog = new PositiveNegativeDialog();
        Bundle args = createArgs("", message);
        args.putString(POSITIVE_BUTTON_NAME_TEXT_KEY, positiveButtonText);
        // Bundle.getString with a default returns the default when the stored value is null. For
        // example, getDialog("Delete?", null, "No") shows the ok string resource on the positive
        // button and "No" on the negative.
        args.putString(NEGATIVE_BUTTON_NAME_TEXT_KEY, negativeButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mDialog belongs to AlertDialog, so a dialog passed to setDialog bypasses this builder
        // too.
        if (mDialog == null) {
            String positiveButtonName = getArguments().getString(POSITIVE_BUTTON_NAME_TEXT_KEY, getString(R.string.ok));
            String negativeButtonName = getArguments().getString(NEGATIVE_BUTTON_NAME_TEXT_KEY,
                    getString(R.string.cancel));
            // Use the Builder class for convenient dialog construction
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            if (!TextUtils.isEmpty(mTitle)) {
                builder.setTitle(mTitle);
            }
            builder.setMessage(mMessage)
                    .setPositiveButton(positiveButtonName,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dismiss();
                                    if (mOnOkClickListener != null) {
                                        mOnOkClickListener.onClick(dialog, id);
                                    }
                                }
                            })
                    .setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // There is no negative-click listener field, so a negative tap only
                            // closes the dialog.
                            dismiss();
                        }
                    });
            mDialog = builder.create();
        }
        return mDialog;
    }
}
