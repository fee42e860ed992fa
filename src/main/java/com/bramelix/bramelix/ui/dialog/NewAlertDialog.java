package com.bramelix.bramelix.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bramelix.bramelix.R;

/**
 * Alert dialog.
 */
public class NewAlertDialog extends NewMessageDialog {

    /**
     * Same value as the framework's positive button, so a listener can handle both kinds of dialog
     * in one switch.
     */
    public static final int ACCEPT = DialogInterface.BUTTON_POSITIVE;

    protected DialogInterface.OnClickListener mOnOkClickListener;
    protected DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Creates new alert dialog.
     * OK button has default text - "Ok".
     *
     * @param errorMessage Alert message.
     * @return Alert dialog.
     */
    public static NewAlertDialog getAlertDialog(String errorMessage) {
        NewAlertDialog errorDialog = new NewAlertDialog();
        // Only the message is stored; the button text then falls back to "Ok" in
        // NewMessageDialog.onCreate.
        Bundle args = createArgs(errorMessage);
        errorDialog.setArguments(args);
        return errorDialog;
    }

    /**
     * Creates new alert dialog.
     * OK button has custom text.
     *
     * @param errorMessage Alert message.
     * @param btnOkText    OK button custom text.
     * @return Alert dialog.
     */
    public static NewAlertDialog getAlertDialog(String errorMessage, String btnOkText) {
        NewAlertDialog errorDialog = new NewAlertDialog();
        Bundle args = createArgs(errorMessage, btnOkText);
        errorDialog.setArguments(args);
        return errorDialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        message.setText(mMessage);

        // This must run before the dialog's content view is set, and DialogFragment does that
        // after onViewCreated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout must contain tv_message and btn_ok, or findViewById returns null here.
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click dismisses first and then reports ACCEPT with the dialog as the source.
                dismiss();
                if (mOnOkClickListener != null) {
                    mOnOkClickListener.onClick(getDialog(), ACCEPT);
                }
            }
        });

        if (mOnDismissListener != null) {
            getDialog().setOnDismissListener(mOnDismissListener);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Sets custom listener for OK button click event.
     *
     * @param listener OK button click listener.
     * @return Instance of {@link NewAlertDialog}.
     */
    public NewAlertDialog withOnOkClickListener(DialogInterface.OnClickListener listener) {
        mOnOkClickListener = listener;
        return this;
    }

    /**
     * Sets custom listener on dialog dismiss.
     *
     * @param listener Dismiss listener.
     * @return Instance of {@link NewAlertDialog}.
     */
    public NewAlertDialog withOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }
}
