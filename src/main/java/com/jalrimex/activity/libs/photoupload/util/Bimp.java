package com.jalrimex.activity.libs.photoupload.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * The images picked for the current upload, shared by the picker screens.
 */
public class Bimp {
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

    /**
     * Decodes a file, sampled down so that neither side exceeds 1000 px.
     */
    public static Bitmap revitionImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while ((options.outWidth / sample) > 1000 || (options.outHeight / sample) > 1000) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void clear() {
        tempSelectBitmap.clear();
    }
}
