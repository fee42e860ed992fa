/*
 * Adds a third, neutral button to the two-button dialog. getDialog stores the message and all
 * three button labels in the arguments, and onCreateView inflates a three-button layout.
 * onViewCreated first lets the parent classes wire up the message, OK and cancel buttons, then
 * labels the neutral button and hooks up its listener. A neutral click dismisses the fragment and
 * reports NEUTRAL to the listener from withOnNeutralClickListener.
 */
package com.bramelix.bramelix.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramelix.bramelix.R;

/**
 * Dialog with positive, negative and neutral buttons.
 */
public class NewPositiveNegativeNeutralDialog extends NewPositiveNegativeDialog {
    public static final String NEUTRAL_BUTTON_NAME_TEXT_KEY = "NEUTRAL_BUTTON_NAME_TEXT_KEY";
    public static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;

    protected DialogInterface.OnClickListener mOnNeutralClickListener;

    /**
     * Creates new dialog.
     *
     * @param message            Dialog message.
     * @param positiveButtonText Positive button text.
     * @param negativeButtonText Negative button text.
     * @param neutralButtonText  Neutral button text.
     * @return Instance of {@link NewPositiveNegativeNeutralDialog}.
     */
    public static NewPositiveNegativeNeutralDialog getDialog(String message, String positiveButtonText,
                                                             String negativeButtonText, String neutralButtonText) {
        NewPositiveNegativeNeutralDialog dialog = new NewPositiveNegativeNeutralDialog();
        // createArgs(message) leaves the OK-text key unset, so the button labels come from the
        // three keys below, which the onViewCreated chain reads.
        Bundle args = createArgs(message);
        args.putString(POSITIVE_BUTTON_NAME_TEXT_KEY, positiveButtonText);
        args.putString(NEGATIVE_BUTTON_NAME_TEXT_KEY, negativeButtonText);
        args.putString(NEUTRAL_BUTTON_NAME_TEXT_KEY, neutralButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout must contain tv_message, btn_ok, btn_cancel and btn_neutral, because the
        // onViewCreated chain dereferences each of them.
        return inflater.inflate(R.layout.positive_negative_neutral, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The direct parent's OK handler replaces the one NewAlertDialog sets, so OK reports
        // ACCEPT without dismissing, while cancel dismisses and reports CANCEL.
        super.onViewCreated(view, savedInstanceState);
        TextView neutralButton = (TextView) view.findViewById(R.id.btn_neutral);
        // No default label is given here. getDialog always stores this key, so passing null as the
        // neutral text leaves the button blank.
        neutralButton.setText(getArguments().getString(NEUTRAL_BUTTON_NAME_TEXT_KEY));
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnNeutralClickListener != null) {
                    mOnNeutralClickListener.onClick(getDialog(), NEUTRAL);
                }
            }
        });
    }

    /**
     * The declared return type is NewAlertDialog, so a chain that continues after this call offers
     * only NewAlertDialog methods.
     */
    public NewAlertDialog withOnNeutralClickListener(DialogInterface.OnClickListener listener) {
        mOnNeutralClickListener = listener;
        return this;
    }
}
