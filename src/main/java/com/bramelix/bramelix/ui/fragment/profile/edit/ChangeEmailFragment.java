/*
 * Form for changing the signed-in user's email, reused as a school email validation screen when an
 * argument flag is set. The base class loads the user, and fillViews puts the current email into a
 * read-only field. On save, onClick checks both trimmed fields locally and then runs the
 * change-email task with the old and new addresses. Server validation errors are matched to inputs
 * through mEditTextMap. Success posts an analytics event and shows a code-sent dialog that leads
 * to the confirmation activity.
 */
package com.bramelix.bramelix.ui.fragment.profile.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.task.profile.ChangeEmailTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.ProfileConfirmationActivity;
import com.bramelix.bramelix.ui.dialog.NewAlertDialog;
import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.UiUtils;

public class ChangeEmailFragment extends BaseEditFragment implements View.OnClickListener {


    /**
     * Boolean argument. When true, onViewCreated switches the title, hint and button text to
     * school email validation and hides the current email field.
     */
    public static final String IS_SCHOOL_EMAIL_VALIDATION_KEY = "is_school_email_validation_key";

    private CustomEditText mEtCurrentEmail;
    private CustomEditText mEtNewEmail;
    private Button mBtnSave;

    private ChangeEmailTask mChangeEmailTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChangeEmailTask = new ChangeEmailTask();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_email, container, false);

        mBtnSave = (Button) v.findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);


        mEtCurrentEmail = (CustomEditText) v.findViewById(R.id.et_current_email);
        mEtNewEmail = (CustomEditText) v.findViewById(R.id.et_new_email);

        // Keys must match field names in the server's error map, because
        // ChangeEmailSubscriber.onError looks inputs up by them.
        mEditTextMap.put("old_email", mEtCurrentEmail);
        mEditTextMap.put("new_email", mEtNewEmail);

        // Shown but not editable; fillViews puts the loaded user's email here.
        mEtCurrentEmail.setEnabled(false);
        mEtCurrentEmail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Watchers are added and released with the same fields in the same order, because the base
        // class removes them by position.
        initFormInputFieldWatchers(mEtCurrentEmail, mEtNewEmail);
    }


    @Override
    public void onStop() {
        super.onStop();
        releaseFormInputFieldWatchers(mEtCurrentEmail, mEtNewEmail);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.change_email);
        AnalyticsUtils.screenCheck("User profile settings change email");
        Bundle args = getArguments();

        // Missing arguments or a false flag keep the plain change-email layout. The hidden field
        // is still filled by fillViews and still sent as the old email.
        if (args != null && args.getBoolean(IS_SCHOOL_EMAIL_VALIDATION_KEY)) {
            setTitle(R.string.validate_school_email_title);
            mEtNewEmail.setHint(R.string.new_school_email_hint);
            mBtnSave.setText(R.string.validate);
            mEtCurrentEmail.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fillViews() {
        mEtCurrentEmail.setText(mUser.getEmail());
        // Places the cursor after the last character.
        mEtCurrentEmail.setSelection(mEtCurrentEmail.length());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base class unsubscribes the user and profile tasks; this fragment's own task is
        // unsubscribed here.
        mChangeEmailTask.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {

            String currentEmail = mEtCurrentEmail.getText().toString().trim();
            String newEmail = mEtNewEmail.getText().toString().trim();

            // Checks stop at the first failure, flagging one field and showing one banner. With
            // both fields empty, only the current email is reported. Identical addresses are
            // rejected before any request is sent.
            if (TextUtils.isEmpty(currentEmail)) {
                mEtCurrentEmail.setHasError(true);
                showTopNotification(getString(R.string.current_email_cannot_be_empty));
            } else if (TextUtils.isEmpty(newEmail)) {
                mEtNewEmail.setHasError(true);
                showTopNotification(getString(R.string.new_email_cannot_be_empty));
            } else if (newEmail.equals(currentEmail)){
                mEtNewEmail.setHasError(true);
                showTopNotification(getString(R.string.same_email));
            } else {
                showProgressDialog();
                mChangeEmailTask.withParams(currentEmail, newEmail)
                        .execute(new ChangeEmailSubscriber(getBaseActivity(), newEmail));
            }
        }
    }

    private void nextScreen(String newEmail) {
        Intent intent = new Intent(getActivity(), ProfileConfirmationActivity.class);
        // The confirmation activity receives the new email, a true flag under "FINISH KEY" and a
        // title. Finishing this activity removes the form from the back stack.
        intent.putExtra("EMAIL_KEY", newEmail);
        intent.putExtra("FINISH KEY", true);
        String title = getString(R.string.confirm_new_email);
        intent.putExtra("TITLE KEY", title);
        startActivity(intent);
        getActivity().finish();
    }


    private class ChangeEmailSubscriber extends BaseActivity.DefaultSubscriber<Void> {

        private String mNewEmail;

        public ChangeEmailSubscriber(BaseActivity activity, String newEmail) {
            super(activity);
            mNewEmail = newEmail;
        }

        @Override
        public void onError(Throwable e) {
            // Only a NetworkError whose error map names a known field is shown inline. A map with
            // the key "new_email" marks mEtNewEmail and shows the banner, while a map with only
            // unknown keys falls back to the default handling.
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
            // Runs on every error path, so the dialog shown in onClick is hidden whichever branch
            // handled the error.
            hideProgressDialog();
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            AnalyticsUtils.postEvent("Change_email_save", "User profile settings change email", "Save changes", 1);
            hideProgressDialog();

            // OK dismisses the dialog, and any dismissal moves on to confirmation, so the user
            // never stays on this form after the code is sent.
            NewAlertDialog.getAlertDialog(getActivity().getString(R.string.code_sent))
                    .withOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            nextScreen(mNewEmail);
                        }
                    })
                    .show(getChildFragmentManager(), NewAlertDialog.class.getSimpleName());
        }
    }


}
