/*
 * Shows one photo full screen; callers build the launch intent with createIntent, and onCreate
 * reads the stored URL back to create the fragment.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.FullScreenPhotoFragment;

public class FullScreenPhotoActivity extends BaseActivity {
    /**
     * Kept private so only createIntent writes the URL that onCreate reads.
     */
    private static final String PHOTO_URL_KEY = "PHOTO_URL_KEY";

    public static Intent createIntent(final Context context, final String photoUrl) {
        Intent intent = new Intent(context, FullScreenPhotoActivity.class);
        intent.putExtra(PHOTO_URL_KEY, photoUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_photo);
        // Only on first creation; after recreation the restored fragment keeps its original
        // arguments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, FullScreenPhotoFragment.create(getIntent().getStringExtra(PHOTO_URL_KEY)))
                    .commit();
        }
    }
}
