/*
 * Runs CropActivity under Robolectric by answering each activity it starts for result by hand:
 * first the gallery or camera, then the cropper, whose result is passed back. choose feeds in a
 * picked file, crop drives the CropImageActivity step, and pick chains both for a host screen that
 * started CropActivity, so other tests can pick images. The test checks a .gif is refused with a
 * dialog and a .png is cropped with its DESTINATION extra returned.
 */
package com.bramelix.bramelix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CropActivityTest extends ScreenTestBase {

    /** A real image file. */
    public static File image(String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(ApplicationState.getContext().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40x30 bitmap compressed at quality 90 in the given format; the file name is
            // chosen by the caller and need not match the format.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    /** Runs CropActivity and answers the gallery with the file, or the camera when it is null. */
    static CropActivity choose(Intent cropIntent, File file) throws Exception {
        CropActivity crop = open(CropActivity.class, cropIntent);
        // CropActivity starts its source, gallery or camera, for result as soon as it opens.
        Intent source = shadowOf(crop).getNextStartedActivityForResult().intent;
        if (file == null) {
            // On the camera path the photo is placed at the EXTRA_OUTPUT path the activity asked
            // for.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            Uri output = source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertTrue(image("shot.jpg", Bitmap.CompressFormat.JPEG).renameTo(new File(output.getPath())));
        }
        // The gallery answer carries the file as data; the camera answer carries none, as the
        // photo is already in place.
        shadowOf(crop).receiveResult(source, Activity.RESULT_OK, file == null ? null : new Intent().setData(Uri.fromFile(file)));
        return crop;
    }

    /** Lets the cropper run and hands its result to CropActivity. */
    static void crop(CropActivity crop) {
        Intent[] cropper = new Intent[1];
        // The cropper may start after a delay, so the test polls until the request appears.
        waitUntil(() -> shadowOf(crop).peekNextStartedActivityForResult() != null);
        cropper[0] = shadowOf(crop).getNextStartedActivityForResult().intent;
        CropImageActivity cropImage = open(CropImageActivity.class, cropper[0]);
        // The cropper finishes by itself once it has made its result.
        waitUntil(cropImage::isFinishing);
        shadowOf(crop).receiveResult(cropper[0], shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
    }

    /** Follows the CropActivity the host started to its result, picked from the gallery (or the camera when file is null). */
    public static void pick(Activity host, File file) throws Exception {
        // The host must already have started CropActivity for result before this is called.
        Intent cropIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        CropActivity crop = choose(cropIntent, file);
        crop(crop);
        // CropActivity's own result goes back to the host under the intent it was started with.
        shadowOf(host).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void gifIsRefusedAndPngIsCropped() throws Exception {
        Intent intent = new Intent().putExtra("SOURCE", 101).putExtra("NEED_CROP", true).putExtra("DESTINATION", 1);
        // The file holds PNG bytes under a .gif name.
        CropActivity gif = choose(intent, image("a.gif", Bitmap.CompressFormat.PNG));
        waitDialog(str(R.string.please_select_jpeg_or_png));
        // After the refusal no cropper is started.
        assertNull(shadowOf(gif).getNextStartedActivityForResult());
        CropActivity png = choose(intent, image("b.png", Bitmap.CompressFormat.PNG));
        crop(png);
        // The DESTINATION extra given to CropActivity comes back in its result.
        assertEquals(1, shadowOf(png).getResultIntent().getIntExtra("DESTINATION", -1));
    }
}
