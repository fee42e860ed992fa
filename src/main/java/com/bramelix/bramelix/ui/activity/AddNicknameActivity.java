/*
 * Collects a nickname, gender and birthdate for a registration step, checks the nickname with the
 * server, and on success passes all three to RegistrationActivity as intent extras. The birthdate
 * field cannot be typed into. Focusing or tapping it opens a BirthdateDialog, and onDateSet writes
 * the picked date as yyyy-MM-dd only when the age is at least 18. Pressing register validates the
 * fields in order, then shows progress and runs CheckNicknameTask. CheckNicknameSubscriber then
 * either opens the next screen or flags the fields named in the server's error map.
 */
package com.bramelix.bramelix.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Gender;
import com.bramelix.bramelix.task.user.CheckNicknameTask;
import com.bramelix.bramelix.ui.dialog.BirthdateDialog;
import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.bramelix.bramelix.ui.widget.GenderSwitcherView;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.InputFieldWatcher;
import com.bramelix.bramelix.utils.UiUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AddNicknameActivity extends FormActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Minimum age in whole years; onDateSet refuses any picked date that gives a smaller age.
     */
    private static final int MIN_AGE_ALLOWED_ON_BRAMELIX = 18;
    private Button mRegistrationButton;
    private CheckNicknameTask mCheckNicknameTask;
    private CustomEditText mNicknameEditText;
    private CustomEditText mEtBirthdate;
    private GenderSwitcherView mGenderSwitcher;
    /**
     * Maps server error keys to form fields so CheckNicknameSubscriber.onError can flag them; only
     * "nickname" is registered.
     */
    private Map<String, CustomEditText> mEditTextMap;
    private InputFieldWatcher mNicknameWatcher;
    private InputFieldWatcher mBirthdayteWatcher;
    private BirthdateDialog mBirthdateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_nickname);
        AnalyticsUtils.postEvent("Sign_up_step_3", "Sign up step 3", "Registration", 1);
        AnalyticsUtils.screenCheck("Sign up step 3");
        mEditTextMap = new HashMap<>();
        initToolbar();

        mNicknameEditText = (CustomEditText) findViewById(R.id.et_nickname);
        mGenderSwitcher =  (GenderSwitcherView) findViewById(R.id.gsv_gender_switcher);


        mNicknameWatcher = new FormInputFieldsWatcher(mNicknameEditText);
        mNicknameEditText.addTextChangedListener(mNicknameWatcher);

        mRegistrationButton = (Button) findViewById(R.id.bt_register);
        mRegistrationButton.setOnClickListener(new OnRegistrationButtonClickListener());
        mEditTextMap.put("nickname", mNicknameEditText);

        // One task instance is reused for every register press; checkNickname sets the current
        // nickname on it before each run.
        mCheckNicknameTask = new CheckNicknameTask();

        mEtBirthdate = (CustomEditText) findViewById(R.id.et_birthdate);
        mBirthdayteWatcher = new FormInputFieldsWatcher(mEtBirthdate);
        mEtBirthdate.addTextChangedListener(mBirthdayteWatcher);
        // With no key listener the field accepts no typed input, so its text only comes from
        // onDateSet.
        mEtBirthdate.setKeyListener(null);
        // On gaining focus the soft keyboard is hidden and the picker is opened in its place.
        mEtBirthdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    showBirthdateDialog();
                }
            }
        });
        // Covers taps when the field already has focus, since the focus listener only fires when
        // focus changes.
        mEtBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdateDialog();
            }
        });

        // The dialog is built once and reused; showBirthdateDialog presets its date each time it
        // is opened.
        mBirthdateDialog = BirthdateDialog.create(getString(R.string.pick_your_birthdate));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watchers that were added in onCreate.
        mNicknameEditText.removeTextChangedListener(mNicknameWatcher);
        mEtBirthdate.removeTextChangedListener(mBirthdayteWatcher);
    }

    private void showBirthdateDialog() {
        // showDialog tags a fragment with its class simple name, so this lookup finds a
        // BirthdateDialog already on screen, and a second request while it is up does nothing.
        Fragment fr = getSupportFragmentManager().findFragmentByTag("BirthdateDialog");
        if (fr == null){
            String birthdate = mEtBirthdate.getText().toString().trim();
            // An existing value that parses presets the picker to that date; otherwise the dialog
            // keeps whatever date it last had.
            if (!TextUtils.isEmpty(birthdate) && isValidBirthday(birthdate)){
                Calendar c = Calendar.getInstance();
                c.setTime(getDateFromBirthdate(birthdate));

                mBirthdateDialog.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            }

            showDialog(mBirthdateDialog);
        }
    }

    /**
     * True when the text parses with the yyyy-MM-dd pattern used in getDateFromBirthdate.
     */
    private boolean isValidBirthday(String birthday){
        return getDateFromBirthdate(birthday) != null;
    }

    private Date getDateFromBirthdate(String birthday){
        // A fixed locale keeps parsing independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Date date = null;
        try {
            // A ParseException leaves date null, which is how isValidBirthday and
            // onRegistrationClick detect an unusable value.
            date = sdf.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText(getString(R.string.registration_title, 1));
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.elevation));
        }
    }

    private Gender getGender(){
        GenderSwitcherView.GenderState genderState = mGenderSwitcher.getCurrentGender();
        // Male maps to the Gender constant at index 1 and any other state to index 2, by position
        // in Gender.values(), so reordering Gender changes what is sent.
        return genderState == GenderSwitcherView.GenderState.Male ? Gender.values()[1] : Gender.values()[2];
    }

    /**
     * Checks stop at the first failure, flagging that field and showing one top notification:
     * empty nickname first, then empty birthdate, then a birthdate that does not parse. The
     * progress state and the server check start only when all three pass.
     */
    private void onRegistrationClick() {
        String name = mNicknameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            mNicknameEditText.setHasError(true);
            showTopNotification(getString(R.string.nickname_cannot_be_empty));
        } else {
            String birthDate = mEtBirthdate.getText().toString().trim();
            if (TextUtils.isEmpty(birthDate)) {
                mEtBirthdate.setHasError(true);
                showTopNotification(getString(R.string.birthdate_cannot_be_empty));
            } else {
                if (!isValidBirthday(birthDate)){
                    mEtBirthdate.setHasError(true);
                    showTopNotification(getString(R.string.birthdate_should_be));
                }else {
                    showProgressBar();
                    checkNickname();
                }
            }
        }
    }

    private void checkNickname() {
        // setNickname returns the task itself, so the call chains into execute; the subscriber
        // gets this activity for its default error handling.
        mCheckNicknameTask.setNickname(mNicknameEditText.getText().toString().trim())
                .execute(new CheckNicknameSubscriber(this));
    }

    private void openRegistrationScreen() {
        Intent intent = new Intent(this, RegistrationActivity.class);
        intent.putExtra("birth_date_key", mEtBirthdate.getText().toString().trim());
        // Gender travels as the text of the enum's toString.
        intent.putExtra("gender_key", getGender().toString());
        intent.putExtra("nickname_key", mNicknameEditText.getText().toString().trim());
        startActivity(intent);
    }

    private void showProgressBar() {
        showProgressDialog();
        // Hiding the button while the check runs keeps a second press from starting another
        // request.
        mRegistrationButton.setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        hideProgressDialog();
        mRegistrationButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Acts only while the picker view is on screen.
        if (view.isShown()) {
            Calendar dob = Calendar.getInstance();
            dob.set(year, monthOfYear, dayOfMonth);

            Calendar today = Calendar.getInstance();
            // The year difference drops by one when this year's birthday is still ahead. Example:
            // a year difference of 18, today at month index 3 day 10, picked month index 3 day 11;
            // the months match and today's day is earlier, so age becomes 17 and the date is
            // rejected.
            int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
                age--;
            } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }

            // A rejected date flags the field and shows an error dialog, leaving the field's
            // previous text in place.
            if (age < MIN_AGE_ALLOWED_ON_BRAMELIX) {
                mEtBirthdate.setHasError(true);
                showError(getString(R.string.to_register_you_must_be_at_least_18));
            } else {
                // DatePicker months are zero-based, so one is added before writing. A month or day
                // below 10 gets a leading zero, e.g. month index 0 and day 5 are written as
                // "-01-05", matching the yyyy-MM-dd pattern.
                monthOfYear += 1;
                // The field is cleared and then rebuilt piece by piece with append.
                mEtBirthdate.setText("");
                mEtBirthdate.append(year + "-");
                if(monthOfYear < 10) {
                    mEtBirthdate.append("0");
                }
                mEtBirthdate.append(monthOfYear + "-");
                if(dayOfMonth < 10) {
                    mEtBirthdate.append("0");
                }
                mEtBirthdate.append(dayOfMonth + "");
            }
        }
    }

    private class OnRegistrationButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onRegistrationClick();
        }
    }

    /**
     * Extends the shared DefaultSubscriber so that errors not handled here get the app-wide
     * treatment.
     */
    private class CheckNicknameSubscriber extends BaseActivity.DefaultSubscriber<Void> {

        public CheckNicknameSubscriber(BaseActivity activity1) {
            super(activity1);
        }

        @Override
        public void onCompleted() {
            // Progress is hidden before the next screen is opened.
            super.onCompleted();
            hideProgressBar();
            openRegistrationScreen();
        }

        @Override
        public void onError(Throwable error) {
            // Each error key that names a registered field flags that field. If any key matched,
            // the server's message goes to a top notification; otherwise the error goes to
            // DefaultSubscriber.onError. Errors that are not NetworkError only end the progress
            // state.
            if (error instanceof NetworkError) {
                NetworkError networkError = (NetworkError) error;
                boolean errorHandled = false;
                for (String errorKey : networkError.getError().getErrorMap().keySet()) {
                    CustomEditText customEditText = mEditTextMap.get(errorKey);
                    if (customEditText != null) {
                        customEditText.setHasError(true);
                        errorHandled = true;
                    }
                }
                if (!errorHandled) {
                    super.onError(error);
                } else {
                    showTopNotification(UiUtils.getUiErrorMessage(networkError));
                }
            }
            // Runs for every error, so the register button comes back.
            hideProgressBar();
        }
    }
}
