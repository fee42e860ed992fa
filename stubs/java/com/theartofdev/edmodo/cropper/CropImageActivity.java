// Stand-in for ArthurHub Android-Image-Cropper's CropImageActivity (library not served by Maven Central here): crops the image centred, without user interaction, to a JPEG in the cache dir.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a progress spinner while it crops on a worker thread, then finishes with RESULT_OK and the
 * cropped file's URI, or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error. Back cancels.
 * The crop is the largest centred square when the aspect ratio is fixed, otherwise the whole image;
 * a file source is first turned upright from its EXIF orientation. Large images are decoded
 * subsampled to at most MAX_SIDE pixels on their longer side.
 */
public class CropImageActivity extends Activity {

    private static final int MAX_SIDE = 2048;
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        final Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        final boolean fixAspectRatio = getIntent().getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent result = new Intent();
                int resultCode;
                try {
                    result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(crop(source, fixAspectRatio)));
                    resultCode = RESULT_OK;
                } catch (Exception e) {
                    result.putExtra(CropImage.EXTRA_ERROR, e);
                    resultCode = CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
                }
                final int finalResultCode = resultCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(finalResultCode, result);
                        finish();
                    }
                });
            }
        }).start();
    }

    private File crop(Uri source, boolean fixAspectRatio) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode image " + source);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + source);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = fixAspectRatio ? Math.min(width, height) : width;
        int cropHeight = fixAspectRatio ? Math.min(width, height) : height;
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight, getExifRotation(source), true);

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
        return file;
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Rotation that turns a file image upright; content URIs are taken as they come.
     */
    private Matrix getExifRotation(Uri source) throws IOException {
        Matrix matrix = new Matrix();
        if ("file".equals(source.getScheme())) {
            int orientation = new ExifInterface(source.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        }
        return matrix;
    }
}
