/*
 * Hosts a ReportAbuseFragment in the fl_container of the shared activity_comments layout, handing
 * it, as its arguments, the bundle the caller put in the intent under ARGUMENTS_KEY.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.ReportAbuseFragment;

public class ReportAbuseActivity extends BaseActivity {

    /**
     * Extra holding the bundle built by ReportAbuseFragment.createArguments.
     */
    private static final String ARGUMENTS_KEY = "arguments_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        ReportAbuseFragment fragment = new ReportAbuseFragment();
        // Without that extra, getBundleExtra returns null and the fragment gets no arguments.
        fragment.setArguments(getIntent().getBundleExtra(ARGUMENTS_KEY));

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
    }
}
