// Stand-in for kbeanie image-chooser-library's ImageChooserManager (library not served by Maven Central here): picks an image from the gallery or the camera into a local file.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * choose() starts the gallery pick or the camera capture with the chooser type as request code;
 * the host hands the result back through submit(requestCode, data), which reports a ChosenImage or
 * an error to the listener: a captured image at once, a picked one from a worker thread once it is
 * copied.
 *
 * A picked image is copied into the cache dir; a captured one is written by the camera into the
 * app's external pictures dir, at the path choose() returns (give it to reinitialize on a
 * recreated manager). Thumbnails are not made: nothing reads them.
 */
public class ImageChooserManager {

    private static final int REQUEST_PICK_PICTURE = 291;
    private static final int REQUEST_CAPTURE_PICTURE = 294;
    private static final String DEFAULT_EXTENSION = "jpg";

    private final Activity mActivity;
    private final Fragment mFragment;
    private final int mType;
    private ImageChooserListener mListener;
    private String mFilePathOriginal;

    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        mActivity = activity;
        mFragment = null;
        mType = type;
    }

    public ImageChooserManager(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        mActivity = null;
        mFragment = fragment;
        mType = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        mListener = listener;
    }

    /**
     * @return the file the camera will write, or null for a gallery pick
     */
    public String choose() throws IOException {
        if (mType == REQUEST_CAPTURE_PICTURE) {
            File directory = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (directory == null) {
                throw new IOException("External storage is not available");
            }
            mFilePathOriginal = new File(directory, "IMG_" + System.currentTimeMillis() + "." + DEFAULT_EXTENSION)
                    .getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePathOriginal)));
            startActivityForResult(intent);
            return mFilePathOriginal;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent);
        return null;
    }

    /**
     * Sets the capture path a previous manager's choose() returned.
     */
    public void reinitialize(String path) {
        mFilePathOriginal = path;
    }

    public void submit(int requestCode, final Intent data) {
        if (requestCode == REQUEST_CAPTURE_PICTURE) {
            if (mFilePathOriginal == null || !new File(mFilePathOriginal).isFile()) {
                mListener.onError("The camera returned no picture");
            } else {
                mListener.onImageChosen(new ChosenImage(mFilePathOriginal, getExtension(mFilePathOriginal)));
            }
        } else if (requestCode == REQUEST_PICK_PICTURE) {
            if (data == null || data.getData() == null) {
                mListener.onError("No image was picked");
                return;
            }
            final Context context = getContext().getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mListener.onImageChosen(copyToCache(context, data.getData()));
                    } catch (IOException e) {
                        mListener.onError(e.getMessage());
                    }
                }
            }).start();
        } else {
            mListener.onError("Unknown request code " + requestCode);
        }
    }

    private ChosenImage copyToCache(Context context, Uri uri) throws IOException {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        if (TextUtils.isEmpty(extension)) {
            extension = getExtension(uri.getLastPathSegment());
        }
        File file = File.createTempFile("picked", "." + extension, context.getCacheDir());
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return new ChosenImage(file.getAbsolutePath(), extension);
    }

    /**
     * Lower-case extension of a file name, "jpg" when it has none.
     */
    private static String getExtension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return DEFAULT_EXTENSION;
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private void startActivityForResult(Intent intent) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, mType);
        } else {
            mActivity.startActivityForResult(intent, mType);
        }
    }

    private Context getContext() {
        return mFragment != null ? mFragment.getActivity() : mActivity;
    }
}
