/*
 * Shows one photo, given as a URL string, full screen in a zoomable PhotoView loaded by Glide. The
 * factory stores the URL in the fragment arguments, which the framework keeps across recreation.
 * onStart reads the URL back and loads it each time the fragment starts.
 */
package com.bramelix.bramelix.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;

import uk.co.senab.photoview.PhotoView;

public class FullScreenPhotoFragment extends FragmentBase {

    /**
     * Argument key shared by create and onStart.
     */
    private static final String PHOTO_URI_KEY = "com.mlsdev.bramelix.ui.fragment.FullScreenPhotoFragment.photoUriKey";

    private PhotoView mIvPhoto;

    public static FullScreenPhotoFragment create(String photoUrl) {
        FullScreenPhotoFragment fullScreenPhotoFragment = new FullScreenPhotoFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PHOTO_URI_KEY, photoUrl);
        fullScreenPhotoFragment.setArguments(arguments);
        return fullScreenPhotoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_screen_photo, container, false);
        mIvPhoto = (PhotoView) view.findViewById(R.id.multitouch_imageview);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requires arguments set by create. A null or empty URL leaves the view blank.
        String photoUri = getArguments().getString(PHOTO_URI_KEY);

        if (!TextUtils.isEmpty(photoUri)) {
            // The fragment ties the load to the fragment's lifecycle.
            // SOURCE caches the original download.
            Glide.with(this)
                    .load(photoUri)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .into(mIvPhoto);
        }
    }
}
