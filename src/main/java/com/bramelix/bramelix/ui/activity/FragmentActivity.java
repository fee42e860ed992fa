/*
 * Generic host that builds a toolbar fragment from the FRAGMENT_ID_KEY extra and adds it to the
 * container once; on recreation the fragment manager restores the existing fragment instead.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.NoSchoolEmailFragment;
import com.bramelix.bramelix.ui.fragment.ToolbarFragment;
import com.bramelix.bramelix.ui.fragment.ValidationFragment;

public class FragmentActivity extends BaseActivity {

    public static final String FRAGMENT_ID_KEY = "fragment_id_key";

    public static final int VALIDATION_FRAGMENT = 1;
    public static final int NO_SCHOOL_EMAIL_FRAGMENT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);
        // Adding only when there is no saved state avoids stacking a duplicate on top of the
        // fragment already restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, getFragment()).commit();
        }
    }

    @NonNull
    private Fragment getFragment() {
        ToolbarFragment fragment;

        // A missing extra defaults to VALIDATION_FRAGMENT, and unknown ids fall to the default too
        // (id 7 gives ValidationFragment), so the result is never null.
        switch (getIntent().getIntExtra(FRAGMENT_ID_KEY, VALIDATION_FRAGMENT)) {
            case NO_SCHOOL_EMAIL_FRAGMENT:
                fragment = new NoSchoolEmailFragment();
                break;

            case VALIDATION_FRAGMENT:
            default:
                fragment = new ValidationFragment();
                break;
        }
        return fragment;
    }
}
