/*
 * Collects a contact email and a feedback text and sends them through SendFeedbackTask. In
 * onStart, when the current session is authorized, GetUserTask loads the signed-in user, and its
 * subscriber fills in the email field and locks it. Tapping send checks the email first. An
 * invalid email shows an error, blank feedback does nothing, and otherwise a progress dialog is
 * shown while the task runs. On success the feedback field is cleared and a confirmation alert
 * appears. Both tasks live from onCreate to onDestroy, and onPause hides the soft keyboard.
 */
package com.bramelix.bramelix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.SendFeedbackTask;
import com.bramelix.bramelix.task.user.GetUserTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.utils.AnalyticsUtils;

public class SupportFragment extends ToolbarFragment implements View.OnClickListener {

    /**
     * Argument key read in initToolbar: true swaps the inherited menu icon for a back arrow, while
     * false or missing arguments keep the side-menu toggle.
     */
    public static final String SHOW_BACK_BUTTON = "SHOW_BACK_BUTTON";
    private EditText mEtFeedback;
    private EditText mEtEmail;

    private SendFeedbackTask mSendFeedbackTask;
    private GetUserTask mGetUserTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both tasks are created once per fragment instance and unsubscribed together in
        // onDestroy.
        mSendFeedbackTask = new SendFeedbackTask();
        mGetUserTask = new GetUserTask();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.support);

        mEtFeedback = (EditText) view.findViewById(R.id.et_feedback);
        mEtEmail = (EditText) view.findViewById(R.id.et_email);

        view.findViewById(R.id.btn_send).setOnClickListener(this);
        AnalyticsUtils.screenCheck("Support");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so the email field is refilled and locked each time the screen
        // returns; guests keep an empty, editable field. The progress dialog is hidden by
        // GetUserSubscriber on either outcome.
        if(ApplicationState.getCurrentSession().isAuthorized()){
            showProgressDialog();
            mGetUserTask.forId(ApplicationState.getCurrentSession().getUserId())
                    .execute(new GetUserSubscriber(getBaseActivity()));
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard bound to the feedback field's window before the pause is passed up
        // the chain.
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtFeedback.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSendFeedbackTask.unsubscribe();
        mGetUserTask.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:

                String email = mEtEmail.getText().toString().trim();
                String feedback = mEtFeedback.getText().toString().trim();

                if (TextUtils.isEmpty(email)||!isEmailValid(email)) {
                    ((BaseActivity) getActivity()).showError(getString(R.string.invalid_email_address));
                } else if (!TextUtils.isEmpty(feedback)) {
                    showProgressDialog();
                    mSendFeedbackTask.withParams(email, feedback)
                            .execute(new SendFeedbackSubscriber(getBaseActivity()));
                }
        }

    }

    @Override
    protected void initToolbar(View view) {
        // Runs inside ToolbarFragment.onViewCreated after the base has installed the menu icon,
        // and replaces that icon only when SHOW_BACK_BUTTON is true.
        super.initToolbar(view);
        if(getArguments()!=null){
            boolean showBack = getArguments().getBoolean(SHOW_BACK_BUTTON, false);
            if(showBack){
                mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private class SendFeedbackSubscriber extends BaseActivity.DefaultSubscriber<Void>{

        public SendFeedbackSubscriber(BaseActivity activity){
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            // The analytics event is posted only on successful completion, never on error.
            AnalyticsUtils.postEvent("Send_support_msg", "Support", "Send message", 1);
            hideProgressDialog();
            // Only the feedback is cleared and the email is kept, so a second message can be sent
            // right away.
            mEtFeedback.setText("");
            showAlert(getString(R.string.success_support_message));
        }
    }

    private class GetUserSubscriber extends BaseActivity.DefaultSubscriber<User>{

        public GetUserSubscriber(BaseActivity activity){
            super(activity);
        }

        @Override
        public void onNext(User user) {
            hideProgressDialog();
            // Shows the account's address and disables editing, so feedback from a signed-in user
            // always carries that address.
            mEtEmail.setText(user.getEmail());
            mEtEmail.setEnabled(false);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }
    }
}
