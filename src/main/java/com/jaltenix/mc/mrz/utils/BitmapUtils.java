package com.jaltenix.mc.mrz.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Computes a scale for a bitmap
     *
     * @param options   Decoded bitmap
     * @param reqWidth  Maximum allowed width of the bitmap
     * @param reqHeight Maximum allowed height of the bitmap
     * @return Scaled pixel length
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Getting the width and height of the decoded image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        Log.e("sampleSize", "Entry: " + width + "x" + height + " Required: " + reqWidth + "x" + reqHeight + " SampleSize: " + inSampleSize);
        return inSampleSize;
    }

    /**
     * Create and transform a bitmap for display in a view
     *
     * @param res       Current ressources
     * @param resId     Identifier of ressource
     * @param reqWidth  Maximum allowed width of the bitmap
     * @param reqHeight Maximum allowed height of the bitmap
     * @return Modified bitmap
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds = true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Create and transform a bitmap for display in a view
     *
     * @param photosDir  Target directory
     * @param pictureUrl Filename of picture
     * @return Modified bitmap
     */
    public static Bitmap decodeSampledFile(String photosDir, String pictureUrl) {
        Bitmap bitmap;
        String pictureDir = photosDir + "/" + pictureUrl;
        // 1st decode with JUST BOUNDS
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictureDir, options);
        // We calculate a scaled picture size (inSampleSize)
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        int width = options.outWidth;
        int height = options.outHeight;
        if (width > height) {
            if (width == 800) {
                options2.inSampleSize = 1;
            } else {
                options2.inSampleSize = 2;
            }
        } else {
            if (height == 800) {
                options2.inSampleSize = 1;
            } else {
                options2.inSampleSize = 2;
            }
        }
        // 2nd decoding to scale
        bitmap = BitmapFactory.decodeFile(pictureDir, options2);
        return bitmap;
    }

    /**
     * Create and transform a bitmap for display in a view
     *
     * @param photosDir  Target directory
     * @param pictureUrl Filename of picture
     * @return Modified bitmap
     */
    public static Bitmap decodeScaledFile(String photosDir, String pictureUrl) {
        Bitmap bitmap;
        String pictureDir = photosDir + "/" + pictureUrl;
        // 1st decode with JUST BOUNDS
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictureDir, options);
        // We calculate a scaled picture size
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = calculateInSampleSize(options, 600, 450);
        // 2nd decoding to scale
        bitmap = BitmapFactory.decodeFile(pictureDir, options2);
        return bitmap;
    }

    /**
     * Create and transform a bitmap for display in a view
     *
     * @param photosDir  Target directory
     * @param pictureUrl Filename of picture
     * @return Modified bitmap
     */
    public static Bitmap decodeHighResFile(String photosDir, String pictureUrl) {
        Bitmap bitmap;
        String pictureDir = photosDir + "/" + pictureUrl;
        // 1st decode with JUST BOUNDS
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictureDir, options);
        // We calculate a scaled picture size
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = calculateInSampleSize(options, 1536, 1152);
        // 2nd decoding to scale
        bitmap = BitmapFactory.decodeFile(pictureDir, options2);
        return bitmap;
    }

    /**
     * Decodes and transform a bitmap for display in a view without any scale
     *
     * @param picturePath path of the picture file
     * @return Clear image
     */
    public static Bitmap decodeFileNoScale(String picturePath) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 16384];

        File file = new File(picturePath);
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (fs != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
                fs.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Create and transform a bitmap for display in a view
     *
     * @param photosDir  Target directory
     * @param pictureUrl Filename of picture
     * @return Modified bitmap
     */
    public static Bitmap decodeThumbnailFile(String photosDir, String pictureUrl) {
        Bitmap bitmap;
        String pictureDir = photosDir + "/" + pictureUrl;
        // 1st decode with JUST BOUNDS
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictureDir, options);
        // We calculate a scaled picture size
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        int width = options.outWidth;
        int height = options.outHeight;
        if (width > height) {
            if (width == 800) {
                options2.inSampleSize = 4;
            } else {
                options2.inSampleSize = width / 256;
            }
        } else {
            if (height == 800) {
                options2.inSampleSize = 4;
            } else {
                options2.inSampleSize = height / 256;
            }
        }
        // 2nd decoding to scale
        bitmap = BitmapFactory.decodeFile(pictureDir, options2);
        return bitmap;
    }

}
