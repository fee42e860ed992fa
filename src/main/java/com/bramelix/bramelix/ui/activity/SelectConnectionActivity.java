/*
 * Shows the connection selection fragment as this screen's content. It replaces whatever is in
 * fl_container each time onCreate runs and commits with commitAllowingStateLoss.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.SelectConnectionFragment;

public class SelectConnectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_connection);
        SelectConnectionFragment fragment = new SelectConnectionFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
    }
}
