/*
 * Shows the post-creation layout after GeolocationActivity's own setup has run through
 * super.onCreate.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;

import com.bramelix.bramelix.R;

public class CreatePostActivity extends GeolocationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
    }
}
