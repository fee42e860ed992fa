/*
 * Lets the user choose a validation path with a SchoolValidationTypeCheckbox, and on the next
 * button opens the matching screen. The school choice opens EditProfileActivity with an
 * edit-profile key of 1 and a nested bundle flagging school-email validation. The no-school choice
 * opens FragmentActivity with a fragment id of 2. The title and back arrow are set in the
 * initToolbar override, which runs during super.onViewCreated.
 */
package com.bramelix.bramelix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.activity.EditProfileActivity;
import com.bramelix.bramelix.ui.activity.FragmentActivity;
import com.bramelix.bramelix.ui.widget.SchoolValidationTypeCheckbox;

public class ValidationFragment extends ToolbarFragment implements View.OnClickListener {

    private SchoolValidationTypeCheckbox mSchoolValidationTypeCheckbox;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_validation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        mSchoolValidationTypeCheckbox = (SchoolValidationTypeCheckbox)view.findViewById(R.id.school_validation_type_checkbox);
    }

    /**
     * Replaces the side-menu icon and toggle installed by the base class with a back arrow that
     * defers to the activity's back handling.
     */
    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setTitle(R.string.validation);
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only btn_next uses this listener, so the view id is not checked; a checked type other
        // than school or noSchool does nothing.
        switch (mSchoolValidationTypeCheckbox.getCheckedValidationType()){
            case school:
                openSchoolEmailValidationActivity();
                break;
            case noSchool:
                openNotSchoolEmailValidation();
                break;
            default: break;
        }
    }

    private void openNotSchoolEmailValidation() {
        Intent intent = new Intent(getContext(), FragmentActivity.class);
        intent.putExtra("fragment_id_key", 2);
        startActivity(intent);
    }

    private void openSchoolEmailValidationActivity() {
        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        Bundle b = new Bundle();
        b.putInt("editProfileKey", 1);
        // The school-email flag is nested under "args_key" rather than placed in the top-level
        // extras, so the receiver must read it from that inner bundle.
        Bundle args = new Bundle();
        args.putBoolean("is_school_email_validation_key", true);
        b.putBundle("args_key", args);
        intent.putExtras(b);
        System.gc();
        startActivity(intent);
    }
}
