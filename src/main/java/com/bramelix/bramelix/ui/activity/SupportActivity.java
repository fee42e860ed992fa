package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.SupportFragment;

public class SupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        SupportFragment fragment = new SupportFragment();
        Bundle args = new Bundle();
        // Opened over another screen, so the toolbar shows a back arrow instead of the menu icon.
        args.putBoolean(SupportFragment.SHOW_BACK_BUTTON, true);
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
    }
}
