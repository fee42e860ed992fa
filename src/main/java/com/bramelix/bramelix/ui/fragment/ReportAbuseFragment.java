/*
 * Screen for reporting abuse by a user: a text field for the complaint and a send button that is
 * enabled only while the field has text. The caller supplies the user id through createArguments,
 * and a tap on send posts the typed message through ReportAbuseTask with a progress dialog shown.
 * On success the dialog is hidden and the screen goes back; on error only the dialog is hidden and
 * the user stays on the screen.
 */
package com.bramelix.bramelix.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.task.ReportAbuseTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;

public class ReportAbuseFragment extends ToolbarFragment implements View.OnClickListener, TextWatcher {
    private static final String TAG = ReportAbuseFragment.class.getSimpleName();

    private static final String USER_ID_KEY = "user_id_key";

    private ReportAbuseTask mReportAbuseTask;

    private EditText mViolationEditText;

    private Button mSendButton;

    /**
     * These arguments must be set on the fragment before it is shown, because onClick reads the
     * user id from getArguments().
     */
    public static Bundle createArguments(final int userId){
        final Bundle args = new Bundle();

        args.putInt(USER_ID_KEY, userId);

        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mReportAbuseTask = new ReportAbuseTask();
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setTitle(R.string.report_abuse);
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Stops delivery to AbuseSubscriber of a report still in flight, then drops the task.
        mReportAbuseTask.unsubscribe();
        mReportAbuseTask = null;

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_abuse, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated");

        mViolationEditText = (EditText)view.findViewById(R.id.et_violation);
        mSendButton = (Button)view.findViewById(R.id.btn_send);

        mSendButton.setOnClickListener(this);
        // The fragment itself is the watcher, so each edit re-evaluates whether the send button is
        // enabled.
        mViolationEditText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        showProgressDialog();
        // The message is read before the field is cleared below, so the typed text is what gets
        // sent.
        mReportAbuseTask.forUserWithId(getArguments().getInt(USER_ID_KEY))
                .addViolationMessage(mViolationEditText.getText().toString())
                .execute(new AbuseSubscriber((BaseActivity) getActivity()));

        // Clearing the text fires onTextChanged with length 0, which disables the button until new
        // text is typed, so a second tap cannot resend the same report.
        mViolationEditText.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabled exactly when the field holds at least one character; for example "a" enables it
        // and deleting back to "" disables it.
        mSendButton.setEnabled(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Closes the progress dialog in both outcomes; only a completed request also leaves the
     * screen.
     */
    private class AbuseSubscriber extends BaseActivity.DefaultSubscriber<Void> {

        public AbuseSubscriber(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            ReportAbuseFragment.this.hideProgressDialog();
            // Going back once the report is accepted returns the user to the previous screen.
            ReportAbuseFragment.this.getActivity().onBackPressed();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            ReportAbuseFragment.this.hideProgressDialog();
        }
    }
}
