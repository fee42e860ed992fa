/*
 * Abstract base for the profile-edit screens. On every start it shows a progress dialog and loads
 * the signed-in user's record. GetUserSubscriber stores the record in mUser. If the fragment is
 * still resumed when loading completes, it hides the dialog and calls the subclass's fillViews.
 * Subclasses register their inputs in mEditTextMap, call initFormInputFieldWatchers in onStart and
 * call releaseFormInputFieldWatchers in onStop, so typing in a watched field dismisses the error
 * banner. The tasks are created in onCreate and unsubscribed in onDestroy.
 */
package com.bramelix.bramelix.ui.fragment.profile.edit;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.profile.UpdateProfileTask;
import com.bramelix.bramelix.task.user.GetUserTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.fragment.ToolbarFragment;
import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.bramelix.bramelix.ui.widget.topnotification.TopErrorAlertNotification;
import com.bramelix.bramelix.utils.InputFieldWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public abstract class BaseEditFragment extends ToolbarFragment {

    protected GetUserTask mGetUserTask;
    protected UpdateProfileTask mUpdateProfileTask;
    protected User mUser;
    /**
     * Set only between initFormInputFieldWatchers and releaseFormInputFieldWatchers; entry i is
     * the watcher added to the i-th field passed to init.
     */
    private List<FormInputFieldsWatcher> mFormInputFieldsWatcherList;
    /**
     * Maps a field name from a server error map to the input that shows it. It is created in
     * onCreate so subclasses can fill it in onCreateView.
     */
    protected Map<String, CustomEditText> mEditTextMap;
    protected TopErrorAlertNotification mTopNotification;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGetUserTask = new GetUserTask();
        mUpdateProfileTask = new UpdateProfileTask();
        mEditTextMap = new HashMap<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start, so returning to the screen reloads the user and refills the form. On
        // success the dialog is hidden in GetUserSubscriber.onCompleted.
        showProgressDialog();
        getUser(new GetUserSubscriber(getBaseActivity()));
    }

    protected void getUser(final Subscriber<User> subscriber) {
        int userId = ApplicationState.getCurrentSession().getUserId();
        mGetUserTask.forId(userId).execute(subscriber);
    }

    protected void showTopNotification(String message) {
        // Each call replaces the stored banner, so hideTopNotification only dismisses the latest
        // one.
        mTopNotification = (TopErrorAlertNotification) TopErrorAlertNotification.make(getActivity().getWindow().getDecorView(),
                message, -2).setAction(null);
        mTopNotification.show();
    }


    protected void hideTopNotification() {
        // Does nothing if no banner is showing, so it can run on every keystroke.
        if (mTopNotification != null && mTopNotification.isShown()) {
            mTopNotification.dismiss();
            mTopNotification = null;
        }
    }

    /**
     * Fill all widgets on the screen with the loaded user data.
     */
    protected abstract void fillViews();


    protected class FormInputFieldsWatcher extends InputFieldWatcher {

        public FormInputFieldsWatcher(CustomEditText customEditText) {
            super(customEditText);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            hideTopNotification();

        }
    }

    /**
     * Release must be called with the same fields in the same order, because it removes watchers
     * by position. For example, init(a, b) stores [wa, wb], and release(a, b) removes wa from a
     * and wb from b.
     */
    protected void initFormInputFieldWatchers(CustomEditText... editTexts) {
        mFormInputFieldsWatcherList = new ArrayList<FormInputFieldsWatcher>();
        for (int i = 0; i < editTexts.length; i++) {
            FormInputFieldsWatcher fifw = new FormInputFieldsWatcher(editTexts[i]);
            editTexts[i].addTextChangedListener(fifw);
            mFormInputFieldsWatcherList.add(fifw);
        }
    }

    protected void releaseFormInputFieldWatchers(CustomEditText... editTexts) {
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i].removeTextChangedListener(mFormInputFieldsWatcherList.get(i));
        }
        mFormInputFieldsWatcherList.clear();
        mFormInputFieldsWatcherList = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mGetUserTask.unsubscribe();
        mUpdateProfileTask.unsubscribe();
    }


    private class GetUserSubscriber extends BaseActivity.DefaultSubscriber<User> {
        public GetUserSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            mUser = user;

        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            // If the user has already left the screen, neither the dialog nor the views are
            // touched here.
            if (isResumed()) {
                hideProgressDialog();
                BaseEditFragment.this.fillViews();
            }
        }
    }


}
