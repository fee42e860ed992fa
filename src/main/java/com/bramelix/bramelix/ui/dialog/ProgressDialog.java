/*
 * Shows an indeterminate platform progress dialog inside a DialogFragment, with its message taken
 * from the arguments through MessageDialog. It keeps a reference to the platform dialog so that
 * setMessage can change the text while it is shown and isShowing can report whether it is visible.
 */
package com.bramelix.bramelix.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Progress dialog.
 */
public class ProgressDialog extends MessageDialog {

    private android.app.ProgressDialog mProgressDialog;


    public static ProgressDialog getProgressDialog(String message) {
        ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setArguments(createArgs("", message));
        return progressDialog;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unlike AlertDialog there is no caching here, so each onCreateDialog call builds a new
        // dialog and replaces the reference.
        mProgressDialog = new android.app.ProgressDialog(getActivity());
        mProgressDialog.setMessage(mMessage);
        mProgressDialog.setIndeterminate(true);
        // Disable dialog cancel on outside touch
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }

    public void setMessage(String message) {
        // The value is also kept for a later onCreateDialog. If this runs before onCreate,
        // MessageDialog leaves the non-empty mMessage as it is.
        mMessage = message;

        if (mProgressDialog != null) {
            mProgressDialog.setMessage(mMessage);
        }
    }

    public boolean isShowing() {
        // This is false until onCreateDialog has run.
        return (mProgressDialog != null && mProgressDialog.isShowing());
    }
}
