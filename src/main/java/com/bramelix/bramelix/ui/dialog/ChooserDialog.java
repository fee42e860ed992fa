/*
 * Shows a list of values from an array resource inside a platform alert dialog hosted by a support
 * DialogFragment. create stores the array and title resource ids in the arguments. onCreateDialog
 * reads them back, inflates a custom title view and hands the array id to DialogChooserAdapter. A
 * tap on an item dismisses the fragment and then passes the tapped position to the listener from
 * withItemSelectedListener, if one is set.
 */
package com.bramelix.bramelix.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.adapter.dialog.DialogChooserAdapter;

/**
 * Base class choosing dialogs.
 */
public class ChooserDialog extends DialogFragment {

    /**
     * The resource ids are kept in the arguments Bundle, so a fragment the framework recreates can
     * still rebuild the same list and title.
     */
    private static final String ARRAY_RES_ID_KEY = "ARRAY_RES_ID_KEY";
    private static final String TITLE_RES_ID_KEY = "TITLE_RES_ID_KEY";
    /**
     * This is a plain field and is not kept in the arguments, so a recreated fragment has no
     * listener until it is set again, and its taps only dismiss the dialog.
     */
    private DialogInterface.OnClickListener mOnItemSelectedListener;

    /**
     * Creates new instance of {@link ChooserDialog}.
     * Use method {@link #withItemSelectedListener} to set item select listener.
     *
     * @param arrayResId Value array resource id.
     * @param titleResId Dialog title string resource id.
     * @return New {@link ChooserDialog} instance.
     */
    public static ChooserDialog create(int arrayResId, int titleResId) {
        ChooserDialog chooserDialog = new ChooserDialog();
        Bundle args = new Bundle();
        args.putInt(ARRAY_RES_ID_KEY, arrayResId);
        args.putInt(TITLE_RES_ID_KEY, titleResId);
        chooserDialog.setArguments(args);
        return chooserDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called in onCreate
        // rather than in onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        android.app.AlertDialog.Builder chooserDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        // The layout is inflated with no parent and cast directly, so the root of
        // dialog_title_layout must be a TextView.
        TextView customTitle = (TextView) getActivity().getLayoutInflater().inflate(R.layout
                .dialog_title_layout, null);
        // This needs the arguments that create sets. The value read here is used as a string
        // resource id for the title.
        customTitle.setText(getArguments().getInt(TITLE_RES_ID_KEY));
        chooserDialogBuilder.setCustomTitle(customTitle);

        DialogChooserAdapter adapter = new DialogChooserAdapter(getContext(),
                getArguments().getInt(ARRAY_RES_ID_KEY));
        chooserDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("Claims", "ChooserDialog on item click");
                // Dismissal comes first, and which is the adapter position of the tapped row,
                // passed through unchanged to the listener.
                dismiss();
                if (mOnItemSelectedListener != null) {
                    Log.d("Claims", "ChooserDialog listener on item click");
                    mOnItemSelectedListener.onClick(dialog, which);
                }
            }
        });
        return chooserDialogBuilder.create();
    }

    /**
     * Sets on item select listener.
     *
     * @param listener Item select listener.
     * @return Instance of {@link ChooserDialog}.
     */
    public ChooserDialog withItemSelectedListener(DialogInterface.OnClickListener listener) {
        mOnItemSelectedListener = listener;
        return this;
    }
}
