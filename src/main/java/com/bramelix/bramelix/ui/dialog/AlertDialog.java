/*
 * Wraps a platform alert dialog in a support DialogFragment. The factory methods pack the title
 * and message into the arguments through createArgs, and MessageDialog.onCreate reads them into
 * mTitle and mMessage. onCreateDialog then builds the platform dialog and caches it in mDialog. An
 * OK click dismisses the fragment and then forwards the click to the listener set through
 * withOnOkClickListener, if there is one.
 */
package com.bramelix.bramelix.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.bramelix.bramelix.R;

public class AlertDialog extends MessageDialog {

    /**
     * Once this is non-null, onCreateDialog returns it as is, so a later call on the same instance
     * reuses it and a dialog passed to setDialog replaces the built one.
     */
    protected Dialog mDialog = null;
    protected DialogInterface.OnClickListener mOnOkClickListener;

    public static AlertDialog getAlertDialog(String errorMessage) {
        AlertDialog errorDialog = new AlertDialog();
        // An empty title makes onCreateDialog skip setTitle, so the dialog shows only the message
        // and the OK button.
        Bundle args = createArgs("", errorMessage);
        errorDialog.setArguments(args);
        return errorDialog;
    }

    public static AlertDialog getAlertDialog(String title, String errorMessage) {
        AlertDialog errorDialog = new AlertDialog();
        Bundle args = createArgs(title, errorMessage);
        errorDialog.setArguments(args);
        return errorDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mDialog == null) {
            // Use the Builder class for convenient dialog construction
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            if (!TextUtils.isEmpty(mTitle)) {
                builder.setTitle(mTitle);
            }
            builder.setMessage(mMessage)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The fragment is dismissed before the listener runs, so the
                                    // listener sees an already dismissed dialog.
                                    dismiss();
                                    if (mOnOkClickListener != null) {
                                        mOnOkClickListener.onClick(dialog, id);
                                    }
                                }
                            });
            mDialog = builder.create();
        }
        return mDialog;
    }

    /**
     * If this is called before onCreateDialog, the given dialog is shown as is, and no title,
     * message or OK handler is added to it.
     */
    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    public AlertDialog withOnOkClickListener(DialogInterface.OnClickListener listener) {
        mOnOkClickListener = listener;
        return this;
    }

}
