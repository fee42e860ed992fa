/*
 * Lets the user pick a gender with a switcher and save it to the profile. Save shows a progress
 * dialog, maps the switcher state to a Gender constant, sets it on the single UpdateProfileTask
 * and runs it. The subscriber hides the progress on both outcomes but closes the screen only on
 * success, so after an error the user stays here and can save again. onDestroy unsubscribes the
 * task before calling super.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Gender;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.profile.UpdateProfileTask;
import com.bramelix.bramelix.ui.widget.GenderSwitcherView;

public class SetGenderActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnSave;
    private GenderSwitcherView mGenderSwitcher;
    private UpdateProfileTask mUpdateProfileTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_gender);
        mUpdateProfileTask = new UpdateProfileTask();
        initToolbar();
        mBtnSave = (Button) findViewById(R.id.bt_save);
        mBtnSave.setOnClickListener(this);
        mGenderSwitcher = (GenderSwitcherView) findViewById(R.id.gsv_gender_switcher);
    }

    @Override
    protected void onDestroy() {
        mUpdateProfileTask.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the save button is handled. Any other id does nothing.
        switch (v.getId()) {
            case R.id.bt_save:
                showProgressDialog();
                Gender gender = getGender();
                mUpdateProfileTask.setGender(gender);
                mUpdateProfileTask.execute(new SetGenderSubscriber(this));
                break;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(getString(R.string.set_gender_title));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.elevation));
    }

    private Gender getGender() {
        GenderSwitcherView.GenderState genderState = mGenderSwitcher.getCurrentGender();
        // The mapping depends on Gender's declaration order. Male selects the second constant, and
        // any other switcher state selects the third. The first constant is never chosen here.
        return genderState == GenderSwitcherView.GenderState.Male ? Gender.values()[1] : Gender.values()[2];
    }

    private class SetGenderSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public SetGenderSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable e) {
            // The base class handles the error first. The screen stays open after the progress is
            // hidden.
            super.onError(e);
            hideProgressDialog();
        }

        @Override
        public void onCompleted() {
            // The screen is finished only after a successful update, and the progress is hidden
            // before that.
            super.onCompleted();
            hideProgressDialog();
            finish();
        }
    }

}
