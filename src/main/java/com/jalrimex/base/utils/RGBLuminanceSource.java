/*
 * Turns an Android Bitmap, or an image file decoded into one, into the one-byte-per-pixel
 * greyscale buffer that ZXing's LuminanceSource reads when it decodes barcodes. The constructor
 * converts every pixel once, and getRow and getMatrix then hand out one row or the whole buffer.
 */
package com.jalrimex.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.LuminanceSource;

public final class RGBLuminanceSource extends LuminanceSource {

    /**
     * Row-major, width*height bytes; levels above 127 are stored as negative bytes, which ZXing
     * reads back as unsigned.
     */
    private final byte[] luminances;

    public RGBLuminanceSource(String path) {
        this(loadBitmap(path));
    }

    public RGBLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels arrive as packed ARGB ints, and the alpha byte is never read below.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[offset + x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                // For example r=200, g=100, b=40 differ, so the level is (200+100+100+40)>>2 =
                // 110; a grey pixel such as 90,90,90 keeps 90.
                if (r == g && g == b) {
                    // Image is already greyscale, so pick any channel.
                    luminances[offset + x] = (byte) r;
                } else {
                    // Calculate luminance cheaply, favoring green.
                    luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
                }
            }
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // Only rows 0 to height-1 exist.
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller's buffer is reused when it is long enough; otherwise a new one of exactly width
        // bytes is made, so callers must use the returned array. With width 640 and y=2, bytes
        // 1280 to 1919 are copied.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // Hands out the internal array itself, so a caller's changes show up in later getRow
        // results.
        return luminances;
    }

    /**
     * Returns the decoded bitmap, or null when decodeFile cannot read the path.
     */
    private static Bitmap loadBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            return bitmap;
        } else {
            return null;
        }
    }
}
