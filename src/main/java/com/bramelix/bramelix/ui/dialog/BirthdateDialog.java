package com.bramelix.bramelix.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker for the birthdate. The chosen date goes to the host activity, which must implement
 * DatePickerDialog.OnDateSetListener.
 */
public class BirthdateDialog extends DialogFragment {

    private static final String TITLE_KEY = "TITLE_KEY";

    /**
     * -1 until setDate is called; the picker then opens on today's date.
     */
    private int mYear = -1;
    private int mMonth;
    private int mDayOfMonth;

    public static BirthdateDialog create(String title) {
        BirthdateDialog dialog = new BirthdateDialog();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Date the picker opens on. The month is zero-based, as in Calendar and DatePicker. Kept only in
     * fields, so it is not restored if the fragment is recreated.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        mYear = year;
        mMonth = month;
        mDayOfMonth = dayOfMonth;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mYear == -1) {
            Calendar today = Calendar.getInstance();
            mYear = today.get(Calendar.YEAR);
            mMonth = today.get(Calendar.MONTH);
            mDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                (DatePickerDialog.OnDateSetListener) getActivity(), mYear, mMonth, mDayOfMonth);
        dialog.setTitle(getArguments().getString(TITLE_KEY));
        return dialog;
    }
}
