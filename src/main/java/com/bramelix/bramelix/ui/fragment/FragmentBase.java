/*
 * Gives fragments shortcuts to their host activity. The progress dialog, alert, error and dialog
 * helpers all forward to the hosting BaseActivity through getBaseActivity, which casts the host
 * without checking, so these helpers need an attached BaseActivity host. getMainActivity checks
 * the type instead and returns null for other hosts. Shared preferences come from the
 * application-wide state, not from the fragment's context.
 */
package com.bramelix.bramelix.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.GeolocationActivity;

public abstract class FragmentBase extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public GeolocationActivity getMainActivity() {
        return (getActivity() instanceof GeolocationActivity) ? (GeolocationActivity) getActivity() : null;
    }

    public SharedPreferences getSharedPreferences() {
        return ApplicationState.getSharedPreferences();
    }

    /**
     * Does nothing when the fragment is detached or when no view has focus. The focused view's
     * window token tells the input method which window to hide the keyboard from.
     */
    public void hideKeyboard() {
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    protected void showProgressDialog() {
        getBaseActivity().showProgressDialog();
    }

    protected void showProgressDialog(String message) {
        getBaseActivity().showProgressDialog(message);
    }

    public void hideProgressDialog() {
        getBaseActivity().hideProgressDialog();
    }

    /**
     * These error helpers show the same alerts as the showAlert overloads with the same arguments.
     */
    protected void showErrorMessage(String errorMessage) {
        getBaseActivity().showAlert(errorMessage);
    }

    protected void showError(String title, String message) {
        getBaseActivity().showAlert(title, message);
    }

    public void showError(String title, String message, DialogInterface.OnClickListener listener) {
        getBaseActivity().showAlert(title, message, listener);
    }

    public void showError(String message, DialogInterface.OnClickListener listener) {
        getBaseActivity().showAlert(message, listener);
    }

    public void showAlert(String message) {
        getBaseActivity().showAlert(message);
    }

    public void showAlert(String title, String message) {
        getBaseActivity().showAlert(title, message);
    }

    public void showAlert(String message, DialogInterface.OnClickListener listener) {
        getBaseActivity().showAlert(message, listener);
    }

    public void showAlert(String title, String message, DialogInterface.OnClickListener listener) {
        getBaseActivity().showAlert(title, message, listener);
    }

    public void showDialog(DialogFragment dialog) {
        getBaseActivity().showDialog(dialog);
    }

    /**
     * The cast is unchecked: a host that is not a BaseActivity throws ClassCastException, and a
     * detached fragment returns null to the caller.
     */
    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
