/*
 * Form for changing the signed-in user's password, with current, new and confirmation fields.
 * onClick validates the three trimmed values in order: each must be non-empty and at least 8
 * characters long, and the new and confirmation values must match. It then sends all three through
 * the base class's profile update task. On success an analytics event is posted and an alert whose
 * listener leaves the screen is shown. Server field errors are mapped onto inputs through
 * mEditTextMap, as in the email form.
 */
package com.bramelix.bramelix.ui.fragment.profile.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.UiUtils;

public class ChangePasswordFragment extends BaseEditFragment implements View.OnClickListener {


    private CustomEditText mEtCurrentPassword;
    private CustomEditText mEtNewPassword;
    private CustomEditText mEtConfirmNewPassword;

    private Button mBtnSave;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_password, container, false);
        mEtCurrentPassword = (CustomEditText) v.findViewById(R.id.et_current_password);
        mEtNewPassword = (CustomEditText) v.findViewById(R.id.et_new_password);
        mEtConfirmNewPassword = (CustomEditText) v.findViewById(R.id.et_confirm_new_password);
        mBtnSave = (Button) v.findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);

        // Keys must match field names in the server's error map, because
        // UpdateProfileSubscriber.onError looks inputs up by them.
        mEditTextMap.put("old_password", mEtCurrentPassword);
        mEditTextMap.put("password", mEtNewPassword);
        mEditTextMap.put("password_confirmation", mEtConfirmNewPassword);

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Added and released with the same fields in the same order, because the base class
        // removes watchers by position.
        initFormInputFieldWatchers(mEtCurrentPassword, mEtNewPassword, mEtConfirmNewPassword);
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseFormInputFieldWatchers(mEtCurrentPassword, mEtNewPassword, mEtConfirmNewPassword);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.change_password);
        AnalyticsUtils.screenCheck("User profile settings change passwrod");
    }

    /**
     * Nothing is prefilled here. The base class still loads the user on each start and calls this
     * when loading completes.
     */
    @Override
    protected void fillViews() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            // Clears text errors left from an earlier attempt before validating again.
            mEtCurrentPassword.setError(null);
            mEtConfirmNewPassword.setError(null);
            mEtNewPassword.setError(null);

            // Values are trimmed before the length check and before sending. For example, "
            // abcdefg " becomes 7 characters and fails the 8-character minimum.
            String passA = mEtCurrentPassword.getText().toString().trim();
            if (TextUtils.isEmpty(passA)) {
                mEtCurrentPassword.setHasError(true);
                showTopNotification(getString(R.string.old_password_cant_be_empty));
            } else if (passA.length() < 8) {
                mEtCurrentPassword.setHasError(true);
                showTopNotification(String.format(getResources().getString(R.string.cant_be_less_than_characters), 8));
            } else {
                // Each field is read and checked only after the previous one passes, so one tap
                // flags at most one field.
                String passB = mEtNewPassword.getText().toString().trim();
                if (TextUtils.isEmpty(passB)) {
                    mEtNewPassword.setHasError(true);
                    showTopNotification(getString(R.string.new_password_cant_be_empty));
                } else if (passB.length() < 8) {
                    mEtNewPassword.setHasError(true);
                    showTopNotification(String.format(getResources().getString(R.string.cant_be_less_than_characters), 8));
                } else {
                    String passC = mEtConfirmNewPassword.getText().toString().trim();
                    if (TextUtils.isEmpty(passC)) {
                        mEtConfirmNewPassword.setHasError(true);
                        showTopNotification(getString(R.string.confirm_password_cant_be_empty));
                    } else if (passC.length() < 8) {
                        mEtConfirmNewPassword.setHasError(true);
                        showTopNotification(String.format(getResources().getString(R.string.cant_be_less_than_characters), 8));
                    } else if (!TextUtils.equals(passB, passC)) {
                        mEtNewPassword.setHasError(true);
                        showTopNotification(getString(R.string.passwords_not_equals));
                    } else {
                        showProgressDialog();
                        // All three values, including the confirmation, go to the server.
                        mUpdateProfileTask.withPasswordParams(passA, passB, passC)
                                .execute(new UpdateProfileSubscriber((BaseActivity) getActivity()));
                    }
                }
            }

        }
    }

    private void showErrorDialog(String errorTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(errorTitle)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    private class UpdateProfileSubscriber extends BaseActivity.DefaultSubscriber<User> {
        public UpdateProfileSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted() {
            AnalyticsUtils.postEvent("Change_password_save", "User profile settings change passwrod", "Save changes", 1);
            hideProgressDialog();
            // The listener passed to the alert leaves the form through the activity's back
            // handling.
            showAlert(getString(R.string.password_changed_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            // Same mapping as the email form. A key such as "password_confirmation" marks
            // mEtConfirmNewPassword and shows the banner, while unknown keys alone fall back to
            // the default handling.
            if (e instanceof NetworkError) {
                NetworkError error = (NetworkError) e;
                boolean errorHandled = false;
                for (String serverField : (error).getError().getErrorMap().keySet()) {
                    CustomEditText editText = mEditTextMap.get(serverField);
                    if (editText != null) {
                        editText.setHasError(true);
                        errorHandled = true;
                    }
                }
                if (!errorHandled) {
                    super.onError(e);
                } else {
                    showTopNotification(UiUtils.getUiErrorMessage(error));
                }
            } else {
                super.onError(e);
            }
            // Runs on every error path, so the progress dialog from onClick is hidden.
            hideProgressDialog();
        }

        @Override
        public void onNext(User user) {
            hideProgressDialog();
            // Stores the user the update task delivers in the base class's shared mUser.
            mUser = user;
        }
    }


}
