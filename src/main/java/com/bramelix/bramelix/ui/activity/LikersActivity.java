/*
 * Shows the list of a post's likers, handing the launching intent's whole extras bundle to the
 * fragment as its arguments.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.PostLikersFragment;

public class LikersActivity extends BaseActivity {
    public static final String ARGS_KEY = "com.mlsdev.bramelix.args_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        PostLikersFragment fr = new PostLikersFragment();
        // Whatever keys the caller put in the intent reach the fragment unchanged; with no extras
        // the fragment gets null arguments.
        fr.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fr)
                .commitAllowingStateLoss();
    }
}
