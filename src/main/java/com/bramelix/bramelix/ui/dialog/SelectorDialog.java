/*
 * Shows a single-choice list dialog whose items, title and preselected index come from resource
 * ids that create stores in the fragment arguments, so they survive the fragment being recreated.
 * Tapping an item closes the dialog and then passes the dialog and the picked index to the
 * listener set through withItemSelectedListener.
 */
package com.bramelix.bramelix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bramelix.bramelix.R;

public class SelectorDialog extends DialogFragment {

    private static final String ARRAY_RES_ID_KEY = "ARRAY_RES_ID_KEY";
    private static final String TITLE_RES_ID_KEY = "TITLE_RES_ID_KEY";
    private static final String SELECTED_ITEM_KEY = "SELECTED_ITEM_KEY";

    /**
     * This is a plain field and is not kept in the arguments, so a dialog rebuilt by the framework
     * has no listener until withItemSelectedListener is called again, and a pick then only
     * dismisses.
     */
    private DialogInterface.OnClickListener mOnItemSelectedListener;

    /**
     * selectedItem is the index checked when the dialog opens; an AlertDialog single-choice list
     * checks nothing when it is -1.
     */
    public static SelectorDialog create(int itemsArrayRes, int titleRes, int selectedItem) {
        SelectorDialog dialog = new SelectorDialog();

        Bundle args = new Bundle();
        args.putInt(ARRAY_RES_ID_KEY, itemsArrayRes);
        args.putInt(TITLE_RES_ID_KEY, titleRes);
        args.putInt(SELECTED_ITEM_KEY, selectedItem);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView ctvTitle = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_title_layout, null);
        // The int is passed to setText as a string resource id, not as a number to display.
        ctvTitle.setText(getArguments().getInt(TITLE_RES_ID_KEY));
        builder.setCustomTitle(ctvTitle);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.item_checked_dialog, getResources().getStringArray(getArguments().getInt(ARRAY_RES_ID_KEY)));
        builder.setSingleChoiceItems(adapter, getArguments().getInt(SELECTED_ITEM_KEY),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (mOnItemSelectedListener != null) {
                            mOnItemSelectedListener.onClick(dialog, which);
                        }
                    }
        });

        return builder.create();
    }

    /**
     * Returns this so the call can be chained between create and show.
     */
    public SelectorDialog withItemSelectedListener(DialogInterface.OnClickListener listener) {
        mOnItemSelectedListener = listener;
        return this;
    }

}
