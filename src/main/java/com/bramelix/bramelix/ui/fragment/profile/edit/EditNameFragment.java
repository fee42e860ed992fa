/*
 * Lets the user edit first name, last name, nickname and description, and saves them through the
 * profile update task inherited from the base edit class. onCreateView binds the fields and
 * registers the nickname input under the server error key "nickname". The save button checks the
 * input and starts the update, and EditNameSubscriber handles the result. A returned User replaces
 * mUser and refills the fields, completion leaves the screen, and server field errors are marked
 * on the matching inputs.
 */
package com.bramelix.bramelix.ui.fragment.profile.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.TextHelper;
import com.bramelix.bramelix.utils.UiUtils;

public class EditNameFragment extends BaseEditFragment implements View.OnClickListener {

    /**
     * Boolean argument key; when it is true, the nickname field takes focus as soon as the view is
     * built.
     */
    public static final String EDIT_NICKNAME = "edit_nickname";

    private static final String TAG = EditNameFragment.class.getSimpleName();

    private EditText mEtFirstName;
    private EditText mEtLastName;
    private CustomEditText mEtNickname;
    private EditText mEtDescription;
    private Button mBtnSave;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_name, container, false);

        mEtFirstName = (EditText) v.findViewById(R.id.et_first_name);
        mEtLastName = (EditText) v.findViewById(R.id.et_last_name);
        mEtNickname = (CustomEditText) v.findViewById(R.id.et_nickname);
        mEtDescription = (EditText) v.findViewById(R.id.et_description);

        // Each edit resizes the description text in sp, with the size picked by TextHelper from
        // the current line count, so the size follows the text as it wraps onto more or fewer
        // lines.
        mEtDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mEtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,TextHelper.getTextSizeAccordingLinesCountSP(getContext(),
                        mEtDescription.getLineCount()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the description gains focus, the cursor moves to the end of the existing
                // text.
                if(hasFocus){
                    mEtDescription.setSelection(mEtDescription.getText().length());
                }
            }
        });

        mBtnSave = (Button) v.findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);

        // The key must match a field key in the server's error map, because onError looks inputs
        // up here. Only the nickname is registered, so server errors for other fields are not
        // marked on any input.
        mEditTextMap.put("nickname", mEtNickname);

        if (getArguments() != null && getArguments().getBoolean(EDIT_NICKNAME)) {
            mEtNickname.requestFocus();
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Watchers are attached here and released in onStop, so each start is matched by one
        // release.
        initFormInputFieldWatchers(mEtNickname);
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseFormInputFieldWatchers(mEtNickname);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.name_and_description);
        AnalyticsUtils.screenCheck("User profile settings change name & description");
    }

    @Override
    protected void fillViews() {
        mEtFirstName.setText(mUser.getFirstName());
        mEtLastName.setText(mUser.getLastName());
        mEtNickname.setText(mUser.getNickname());
        mEtDescription.setText(mUser.getDescription());
        // Puts the cursor after the last character of the first name, e.g. at position 4 for
        // "Anna".
        mEtFirstName.setSelection(mEtFirstName.length());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            String nickName = mEtNickname.getText().toString().trim();
            // The nickname is the only required field. For example, "   " trims to empty, so the
            // field is marked, a notice is shown and no request is sent. The other fields may be
            // empty.
            if (TextUtils.isEmpty(nickName)) {
                mEtNickname.setHasError(true);
                showTopNotification(getResources().getString(R.string.nickname_cannot_be_empty));
            } else {

                Log.e("Description length",""+mEtDescription.getText().toString().length());
                String firstName = mEtFirstName.getText().toString().trim();
                String lastName = mEtLastName.getText().toString().trim();
                String description = mEtDescription.getText().toString().trim();
                showProgressDialog();
                // The chained setters load all four trimmed values and execute starts the request.
                // The subscriber hides the progress dialog, shown just before, on completion or
                // error.
                mUpdateProfileTask.setFirstName(firstName)
                        .setLastName(lastName)
                        .setDescription(description)
                        .setNickname(nickName)
                        .execute(new EditNameSubscriber(getBaseActivity()));
            }
        }
    }

    private class EditNameSubscriber extends BaseActivity.DefaultSubscriber<User> {
        public EditNameSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            // A NetworkError with at least one key found in mEditTextMap is shown as marked fields
            // plus a top notification. Any other failure goes to the default handler, including a
            // NetworkError whose keys all miss the map.
            if (error instanceof NetworkError) {
                NetworkError networkError = (NetworkError) error;
                boolean errorHandled = false;
                // Mark the fields the server reported errors for
                for (String errorKey : networkError.getError().getErrorMap().keySet()) {
                    CustomEditText customEditText = mEditTextMap.get(errorKey);
                    if (customEditText != null) {
                        customEditText.setHasError(true);
                        errorHandled = true;
                    }
                }

                if(!errorHandled){
                    super.onError(error);
                }else{
                    showTopNotification(UiUtils.getUiErrorMessage(networkError));
                }
            } else {
                super.onError(error);
            }
            // Runs after every branch, so the dialog is dismissed on any failure.
            hideProgressDialog();
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            AnalyticsUtils.postEvent("Change_name_and_description_save", "User profile settings change name & description", "Save changes", 1);
            fillViews();
            hideProgressDialog();
            // A successful save ends with back navigation, closing the edit screen.
            getActivity().onBackPressed();
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            mUser = user;
            fillViews();
        }
    }

}
