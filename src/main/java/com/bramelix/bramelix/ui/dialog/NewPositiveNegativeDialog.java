package com.bramelix.bramelix.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramelix.bramelix.R;

public class NewPositiveNegativeDialog extends NewAlertDialog {
    public static final String NEGATIVE_BUTTON_NAME_TEXT_KEY = "NEGATIVE_BUTTON_NAME_TEXT_KEY";
    public static final String POSITIVE_BUTTON_NAME_TEXT_KEY = "POSITIVE_BUTTON_NAME_TEXT_KEY";

    /**
     * Same values as the framework's button constants, so listeners can tell the two buttons apart
     * by id.
     */
    public static final int ACCEPT = DialogInterface.BUTTON_POSITIVE;
    public static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;

    protected DialogInterface.OnClickListener mOnCancelClickListener;

    /**
     * -1 means no custom layout; onCreateView then uses dialog_positive_negative.
     */
    private int mLayoutId = -1;

    /**
     * Creates new dialog with default button names - Ok and Cancel.
     *
     * @param message Dialog message.
     * @return Instance of {@link NewPositiveNegativeDialog}.
     */
    public static NewPositiveNegativeDialog getDialog(String message) {
        NewPositiveNegativeDialog dialog = new NewPositiveNegativeDialog();
        Bundle args = createArgs(message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Creates new dialog with custom button names.
     *
     * @param message            Dialog message.
     * @param positiveButtonText Positive button text.
     * @return Instance of {@link NewPositiveNegativeDialog}.
     */
    public static NewPositiveNegativeDialog getDialog(String message, String positiveButtonText) {
        NewPositiveNegativeDialog dialog = new NewPositiveNegativeDialog();
        // The positive text goes straight into the bundle; the negative key is absent, so Cancel
        // text is used.
        Bundle args = createArgs(message);
        args.putString(POSITIVE_BUTTON_NAME_TEXT_KEY, positiveButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Sets custom dialog layout.
     *
     * @param layoutId Layout resource id.
     * @return Instance of {@link NewPositiveNegativeDialog}.
     */
    public NewPositiveNegativeDialog withLayout(@LayoutRes int layoutId) {
        // A custom layout must provide tv_message, btn_ok and btn_cancel, which onViewCreated
        // looks up.
        mLayoutId = layoutId;
        return this;
    }

    /**
     * Sets custom listener for cancel button click event.
     *
     * @param listener Cancel button click listener.
     * @return Instance of {@link NewPositiveNegativeDialog}.
     */
    public NewPositiveNegativeDialog withOnCancelClickListener(DialogInterface.OnClickListener listener) {
        mOnCancelClickListener = listener;
        return this;
    }

    /**
     * Creates new dialog with custom button names.
     *
     * @param message            Dialog message.
     * @param positiveButtonText Positive button text.
     * @param negativeButtonText Negative button text.
     * @return Instance of {@link NewPositiveNegativeDialog}
     */
    public static NewPositiveNegativeDialog getDialog(String message, String positiveButtonText,
                                                      String negativeButtonText) {
        NewPositiveNegativeDialog dialog = new NewPositiveNegativeDialog();
        Bundle args = createArgs(message);
        args.putString(POSITIVE_BUTTON_NAME_TEXT_KEY, positiveButtonText);
        args.putString(NEGATIVE_BUTTON_NAME_TEXT_KEY, negativeButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public NewPositiveNegativeDialog withOnOkClickListener(DialogInterface.OnClickListener listener) {
        // Overridden only to return this type, so chained calls keep the cancel and layout
        // setters.
        super.withOnOkClickListener(listener);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View dialogView;
        // This override replaces NewMessageDialog.onCreateView, so mActionButton and
        // mMessageTextView stay unset here.
        if (mLayoutId != -1) {
            dialogView = inflater.inflate(mLayoutId, container, false);
        } else {
            dialogView = inflater.inflate(R.layout.dialog_positive_negative, container, false);
        }
        return dialogView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The parent binds btn_ok first; the listener set below replaces that one.
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        TextView ok = (TextView) view.findViewById(R.id.btn_ok);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);

        // The default applies when the key is absent or null, e.g. getDialog(message) shows the Ok
        // and Cancel strings.
        String positiveButtonName = getArguments().getString(POSITIVE_BUTTON_NAME_TEXT_KEY, getString(R.string.ok));
        String negativeButtonName = getArguments().getString(NEGATIVE_BUTTON_NAME_TEXT_KEY, getString(R.string.cancel));

        message.setText(mMessage);
        ok.setText(positiveButtonName);
        cancel.setText(negativeButtonName);

        // The OK button does not dismiss the dialog; closing it is left to mOnOkClickListener.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOkClickListener != null) {
                    mOnOkClickListener.onClick(getDialog(), ACCEPT);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always closes the dialog, then reports CANCEL if a listener is set.
                dismiss();
                if (mOnCancelClickListener != null) {
                    mOnCancelClickListener.onClick(getDialog(), CANCEL);
                }
            }
        });
    }
}
