package com.jalrimex.activity.libs.photoupload.util;

import android.graphics.Bitmap;

/**
 * One selected image: its file path, and the bitmap decoded from it on first use.
 */
public class ImageItem {
    private String imagePath;
    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        this.bitmap = null;
    }

    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = Bimp.revitionImageSize(imagePath);
        }
        return bitmap;
    }
}
