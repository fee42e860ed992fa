/*
 * Loads an image file into a Bitmap scaled down toward the device screen size and turned upright
 * according to its EXIF orientation. getImageFromPath drives the sequence. decodeFile reads the
 * file twice, first for its dimensions and then for its pixels, using options from
 * getBitmapOptions, and fixOrientation rotates the result. A missing or unreadable file yields
 * null.
 */
package com.bramelix.bramelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {

    /**
     * Orientation handling is skipped only when decoding returns null; every decoded image goes
     * through fixOrientation.
     */
    public static Bitmap getImageFromPath(String imagePath, Context context) {
        File imgFile = new  File(imagePath);

        Bitmap image = decodeFile(imgFile, context);

        if (image != null) {
            image = fixOrientation(imagePath, image);
        } else {
            return null;
        }

        return image;
    }

    private static Bitmap decodeFile(File file, Context context) {
        Bitmap b = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight and allocates no pixels; the
            // stream is reopened afterwards because this pass has consumed it.
            opt.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, opt);
            fis.close();

            BitmapFactory.Options optDecode = getBitmapOptions(context, opt);
            fis = new FileInputStream(file);
            b = BitmapFactory.decodeStream(fis, null, optDecode);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return b;
    }

    private static BitmapFactory.Options getBitmapOptions(Context context, BitmapFactory.Options bitmapOptions) {
        int outWidth = bitmapOptions.outWidth, outHeight = bitmapOptions.outHeight;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int imageResolution = screenWidth * screenHeight * 2; // 2 bytes per pixel

        // screen size in bytes (2 bytes per pixel)
        int wantedResolution = screenWidth * screenHeight * 2;

        int inSampleSize = 1;
        // The image's shorter side is compared with one screen dimension. For a 4000×3000 photo on
        // a 1080×1920 screen, 3000/1920 = 1.5625, which rounds to 2 and halves each side.
        // BitmapFactory treats 0 or 1 as no scaling and rounds other values down to a power of
        // two.
        if (outWidth > outHeight)
            inSampleSize = Math.round((float) outHeight / (float) screenHeight);
        else
            inSampleSize = Math.round((float) outWidth / (float) screenWidth);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        // RGB_565 uses 2 bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    private static Bitmap fixOrientation(String filePath, Bitmap image){
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A missing orientation tag reads as 1, the normal orientation; only the three
            // rotation values change the matrix, and flipped orientations get no transform.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            Log.d("ImageUtils", "orientation from image path: " + orientation);
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            // If reading the EXIF data throws, the decoded image is returned unrotated.
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

}
