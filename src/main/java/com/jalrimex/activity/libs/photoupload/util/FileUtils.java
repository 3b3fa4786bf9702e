/*
 * Writes a bitmap as a quality-90 JPEG named after picName into a photo folder under the app's
 * disk cache directory, and returns the file's absolute path, or null if writing fails.
 */
package com.jalrimex.activity.libs.photoupload.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Saves a camera picture as JPEG under the disk cache dir and returns its path.
     */
    public static String saveBitmap(Bitmap bm, String picName) {
        File dir = new File(CommonUtils.getDiskCacheDir(MyApplication.getInstance().APP_CONTEXT) + "/zzjj/photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A file with the same name is overwritten, because FileOutputStream truncates an existing
        // file.
        File f = new File(dir, picName + ".jpg");
        // The stream is closed on every path. A false result from compress is turned into an
        // IOException, so the partly written file is deleted and null is returned.
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("compress failed");
            }
            out.flush();
        } catch (IOException e) {
            Log.e("FileUtils", "saveBitmap: " + e);
            f.delete();
            return null;
        }
        return f.getAbsolutePath();
    }
}
