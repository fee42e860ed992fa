/*
 * Base class for dialog fragments drawn from their own layout instead of a platform builder. The
 * factory helpers put the message and the optional OK-button text into the arguments, and onCreate
 * reads them into fields. onCreateView inflates dialog_message and labels the action button, and
 * onStart stretches the window to full width. Subclasses fill in the message text and click
 * handling once the view exists.
 */
package com.bramelix.bramelix.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramelix.bramelix.R;

public abstract class NewMessageDialog extends DialogFragment {
    private static final String MESSAGE_KEY = "message_key";
    private static final String BTN_OK_TEXT_KEY = "btn_ok_text_key";

    protected String mMessage;
    protected String mBtnOKText;

    /**
     * These are set in onCreateView. They stay null in a subclass that overrides onCreateView
     * without calling super.
     */
    protected TextView mActionButton;
    protected TextView mMessageTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        if (TextUtils.isEmpty(mMessage)) {
            mMessage = arguments != null && arguments.get(MESSAGE_KEY) != null ? arguments.getString(MESSAGE_KEY) : "";
        }

        // With the one-argument createArgs the key is absent, so the button text falls back to the
        // literal "Ok".
        if (TextUtils.isEmpty(mBtnOKText)) {
            mBtnOKText = arguments != null && arguments.get(BTN_OK_TEXT_KEY) != null ? arguments.getString
                    (BTN_OK_TEXT_KEY) : "Ok";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message, container, false);
        mMessageTextView = (TextView) view.findViewById(R.id.tv_message);
        mActionButton = (TextView) view.findViewById(R.id.btn_ok);
        // onCreate runs before onCreateView, so mBtnOKText is already filled here.
        mActionButton.setText(mBtnOKText);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog. The call comes after
        // super.onStart, when the window exists, so it replaces the window size from the layout
        // with full width and content height.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    protected static Bundle createArgs(String message) {
        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE_KEY, message);
        return arguments;
    }

    protected static Bundle createArgs(String message, String btnOkText) {
        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE_KEY, message);
        arguments.putString(BTN_OK_TEXT_KEY, btnOkText);
        return arguments;
    }

    /**
     * Turning off cancelable before show means the back key and outside touches no longer close
     * the dialog, so only an explicit dismiss does.
     */
    public void showModal(FragmentManager fragmentManager, String tag) {
        setCancelable(false);
        show(fragmentManager, tag);
    }

}
