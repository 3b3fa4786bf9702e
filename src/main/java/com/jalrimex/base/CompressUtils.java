package com.jalrimex.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks images for upload.
 */
public class CompressUtils {

    /**
     * Writes the bitmap to savePath, lowering the quality step by step until the file is at most
     * maxSizeKb kilobytes (or the quality reaches 10), and returns savePath.
     */
    public static String Compress(Bitmap bitmap, Bitmap.CompressFormat format, int maxSizeKb, String savePath) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(format, quality, out);
        while (out.size() / 1024 > maxSizeKb && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(format, quality, out);
        }
        File file = new File(savePath);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return savePath;
    }

    /**
     * Compresses the image file at path into the app's cache (zzjj/compress/) and returns the new
     * path; the image is first scaled down so that neither side exceeds 1280 pixels. A file that
     * cannot be decoded is returned unchanged.
     */
    public static String Compress(Context context, String path, Bitmap.CompressFormat format, int maxSizeKb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > 1280 || options.outHeight / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return path;
        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        String savePath = CommonUtils.getDiskCacheDir(context) + "/zzjj/compress/" + name + ext;
        String result = Compress(bitmap, format, maxSizeKb, savePath);
        bitmap.recycle();
        return result;
    }
}
