/*
 * Picks an image from the camera or the gallery through ImageChooserHelper, as the SOURCE extra
 * says, optionally sends it through the cropping library, then returns its file path, source and
 * destination to the caller as RESULT_OK. The pick starts only on first creation, and the helper's
 * state is saved and restored so a recreated activity can still finish the pending request.
 * Chooser callbacks come in through ImageChooserListener and are moved to the UI thread.
 * onActivityResult handles crop results itself and gives every other successful result to the
 * helper's submit, which leads to onImageChosen or onError.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.Toast;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.helper.ImageChooserHelper;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropActivity extends BaseActivity implements ImageChooserListener {
    /**
     * Values accepted in the SOURCE extra; any other value starts no picker.
     */
    public static final int TAKE_PICTURE = 100;
    public static final int CHOOSE_IMAGE = 101;

    public static final int CROP_ACTIVITY_REQUEST_CODE = 1;
    /**
     * These keys are read from the launching intent and written again into the result intent.
     */
    public static final String SOURCE = "SOURCE";
    public static final String DESTINATION = "DESTINATION";
    public static final String FILE_PATH = "FILE_PATH";
    public static final String NEED_CROP = "NEED_CROP";

    public static final String ALLOW_GIF = "ALLOW_GIF";

    private ImageChooserHelper mImageChooserHelper;
    /**
     * Set from NEED_CROP, but cleared when an allowed GIF is chosen, because GIFs are returned
     * uncropped.
     */
    private boolean mIsNeedToCrop;
    private boolean mAllowGif = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        mImageChooserHelper = new ImageChooserHelper(this, this);
        // Restored before any pick can start, so a recreated activity still knows the pending
        // request, such as its destination.
        mImageChooserHelper.restoreState(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null) {
            int source = getIntent().getExtras().getInt(SOURCE);
            int destination = getIntent().getExtras().getInt(DESTINATION);
            mIsNeedToCrop = getIntent().getExtras().getBoolean(NEED_CROP);
            mAllowGif = getIntent().getExtras().getBoolean(ALLOW_GIF, false);

            // After recreation the picker was already launched earlier, and its answer comes back
            // through onActivityResult, so starting it again here would open a second picker.
            if (savedInstanceState == null) {
                switch (source) {
                    case TAKE_PICTURE:
                        mImageChooserHelper.takePicture(destination);
                        break;
                    case CHOOSE_IMAGE:
                        mImageChooserHelper.chooseImage(destination);
                        break;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mImageChooserHelper.saveState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        mImageChooserHelper.saveState(outState);
    }

    @Override
    public void onError(final String reason) {
        // runOnUiThread makes the Toast work whichever thread reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CropActivity.this, reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The extension check ignores case, so "GIF" matches too; a rejected GIF leaves
                // this activity open behind an alert, and an allowed one skips cropping.
                if (chosenImage.getExtension().equalsIgnoreCase("gif")) {
                    if (!mAllowGif) {
                        showAlert(getString(R.string.please_select_jpeg_or_png));
                        return;
                    } else {
                        mIsNeedToCrop = false;
                    }
                }

                if (mIsNeedToCrop) {
                    CropImage.activity(Uri.parse("file://" + chosenImage.getFilePathOriginal()))
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setFixAspectRatio(true)
                            .start(CropActivity.this);
                } else {
                    sendResult(chosenImage.getFilePathOriginal());
                }
            }
        });
    }

    /**
     * Echoes the original SOURCE and the destination tracked by the helper, so the caller can tell
     * which picker and target produced the path.
     */
    private void sendResult(String filePath) {
        Intent intent = new Intent();
        intent.putExtra(SOURCE, getIntent().getExtras().getInt(SOURCE));
        intent.putExtra(FILE_PATH, filePath);
        intent.putExtra(DESTINATION, mImageChooserHelper.getDestination());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // A crop error or cancel finishes without setResult, so the caller receives the default
        // RESULT_CANCELED.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            final CropImage.ActivityResult result = CropImage.getActivityResult(returnedIntent);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                sendResult(resultUri.getPath());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                finish();
            } else {
                finish();
            }
        } else {
            // Other request codes come from the camera or gallery launched by the helper; a
            // successful one is handed to submit, which ends in onImageChosen.
            if (resultCode == RESULT_OK) {
                mImageChooserHelper.submit(requestCode, returnedIntent);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
