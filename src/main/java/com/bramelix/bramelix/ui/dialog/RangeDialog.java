/*
 * Shows a single-choice list of ranges in a platform alert dialog hosted by a DialogFragment. The
 * labels come from the string array whose id PostUtils supplies, and the row at
 * mSelectedRangeIndex starts checked. A tap dismisses the fragment and reports
 * PostUtils.getRangeByIndex of the tapped position together with the position itself. Set the
 * listener and the index through the chained with and for methods before showing the dialog.
 */
package com.bramelix.bramelix.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.utils.post.PostUtils;

public class RangeDialog extends DialogFragment {

    private OnRangeSelectListener mOnRangeSelectListener;

    /**
     * This defaults to 0, which checks the first row. Neither this nor the listener is kept in the
     * arguments, so a recreated fragment falls back to 0 and has no listener.
     */
    private int mSelectedRangeIndex;

    public interface OnRangeSelectListener {
        void onRangeSelected(double newRange, int indexOfRange);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int rangeArray = PostUtils.getRangeDisplayValuesArrayResId();
        android.app.AlertDialog.Builder rangeDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        TextView customTitle = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_title_layout, null);
        customTitle.setText(R.string.settings_menu_range);
        rangeDialogBuilder.setCustomTitle(customTitle);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.item_checked_dialog, getResources().getStringArray(rangeArray));
        rangeDialogBuilder.setSingleChoiceItems(adapter, mSelectedRangeIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped position indexes the display array and is also passed to
                        // getRangeByIndex, so the two must stay in the same order.
                        dismiss();
                        if (mOnRangeSelectListener != null) {
                            mOnRangeSelectListener.onRangeSelected(
                                    PostUtils.getRangeByIndex(which), which);
                        }
                    }
                }
        );
        return rangeDialogBuilder.create();
    }

    /**
     * Sets on range select listener.
     *
     * @param onRangeSelectListener On range select listener.
     * @return Instance of {@link RangeDialog}.
     */
    public RangeDialog withOnRangeSelectListener(OnRangeSelectListener onRangeSelectListener) {
        mOnRangeSelectListener = onRangeSelectListener;
        return this;
    }

    /**
     * Sets selected range index.
     *
     * @param rangeIndex Selected range index.
     * @return Instance of {@link RangeDialog}.
     */
    public RangeDialog forRangeIndex(int rangeIndex) {
        mSelectedRangeIndex = rangeIndex;
        return this;
    }
}
