package com.bramelix.bramelix.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bramelix.bramelix.R;

/**
 * Explains the option buttons of the new post screen.
 */
public class LegendPostDialog extends DialogFragment {

    private DialogInterface.OnDismissListener mOnDismissListener;

    public static LegendPostDialog getLegendDialog() {
        return new LegendPostDialog();
    }

    /**
     * Sets custom listener on dialog dismiss.
     *
     * @param listener Dismiss listener.
     * @return Instance of {@link LegendPostDialog}.
     */
    public LegendPostDialog withOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_legend_post, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the dialog's content view is set, which DialogFragment does after
        // onViewCreated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width, height sized to the content, as the other layout-based dialogs.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * DialogFragment registers itself as the dialog's dismiss listener, so the listener given here
     * is called from this callback: for the OK button, back and a touch outside alike.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
