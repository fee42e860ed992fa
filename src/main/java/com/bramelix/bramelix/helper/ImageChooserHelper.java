/*
 * Wraps an ImageChooserManager so a screen can start a camera capture or gallery pick and later
 * forward the result back. Either takePicture or chooseImage records the destination, builds a
 * manager bound to the fragment or activity, and stores the media path returned by choose. submit
 * passes the result through, rebuilding the manager from the saved path when none exists.
 * saveState and restoreState keep the chooser type, media path and destination in a Bundle so they
 * outlive a recreated screen.
 */
package com.bramelix.bramelix.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

public class ImageChooserHelper {

	private Activity mActivity;
	private ImageChooserListener mListener;
	private String mMediaPath;
	private ImageChooserManager mImageChooserManager;
	private int mChooserType;

	private Fragment mFragment;
	public static final int AVATAR = 0;
	public static final int GALLERY = 1;
	public static final int IMAGE = 2;
	/**
	 * Destination is -1 until a choose call or restoreState sets it, and saveState does not write
	 * -1.
	 */
	private int mCurrentChoose = -1;

	public ImageChooserHelper(Activity activity, ImageChooserListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public ImageChooserHelper(Fragment fragment, ImageChooserListener listener) {
		mFragment = fragment;
		mListener = listener;
	}

	public void takePicture(int dest) {
		mCurrentChoose = dest;
		// capture picture request code
		mChooserType = 294;
		mImageChooserManager = createImageChooserManager(mChooserType);
		mImageChooserManager.setImageChooserListener(mListener);
		try {
			// The path is kept so submit can reinitialize a fresh manager later. On failure the
			// path is cleared and the listener is told.
			mMediaPath = mImageChooserManager.choose();
		} catch (Exception e) {
			e.printStackTrace();
			mMediaPath = null;
			mListener.onError(e.getMessage());
		}
	}

	public void chooseImage(int dest) {
		mCurrentChoose = dest;
		// pick picture request code
		mChooserType = 291;
		mImageChooserManager = createImageChooserManager(mChooserType);
		mImageChooserManager.setImageChooserListener(mListener);
		try {
			mMediaPath = mImageChooserManager.choose();
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onError(e.getMessage());
		}
	}

	/**
	 * A null manager means no choose call ran on this instance, as after the screen was recreated,
	 * so one is built from the result's request code and reinitialized with the restored media
	 * path before the data is submitted.
	 */
	public void submit(int requestCode, Intent data) {
		if (mImageChooserManager == null) {
			mImageChooserManager = createImageChooserManager(requestCode);
			mImageChooserManager.setImageChooserListener(mListener);
			mImageChooserManager.reinitialize(mMediaPath);
		}
		mImageChooserManager.submit(requestCode, data);
	}

	/**
	 * A null bundle changes nothing, and each field is overwritten only when its key is present,
	 * so missing keys keep current values.
	 */
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("media_path")) {
				mMediaPath = savedInstanceState.getString("media_path");
			}
			if (savedInstanceState.containsKey("chooser_type")) {
				mChooserType = savedInstanceState.getInt("chooser_type");
			}
            if (savedInstanceState.containsKey("current_choose")) {
                mCurrentChoose = savedInstanceState.getInt("current_choose");
            }
		}
	}

	/**
	 * Default values (chooser type 0, null path, destination -1) are not written, which lets
	 * restoreState leave those fields at their defaults.
	 */
	public void saveState(final Bundle outState) {
		if (mChooserType != 0) {
			outState.putInt("chooser_type", mChooserType);
		}
		if (mMediaPath != null) {
			outState.putString("media_path", mMediaPath);
		}
        if (mCurrentChoose != -1) {
            outState.putInt("current_choose", mCurrentChoose);
        }
	}

	public int getDestination() {
		return this.mCurrentChoose;
	}

	/**
	 * A fragment, when given, takes precedence. The activity constructor leaves mFragment null,
	 * and the fragment constructor leaves mActivity null.
	 */
	private ImageChooserManager createImageChooserManager(int requestCode) {
		return (mFragment == null) ? new ImageChooserManager(mActivity, requestCode, true)
				: new ImageChooserManager(mFragment, requestCode, true);
	}

}
