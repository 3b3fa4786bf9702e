package com.jalrimex.base.audiorecoder;

import java.io.File;

/**
 * Folders for recordings and uploads.
 */
public class FileUtils {

    /**
     * Creates the folder when missing and returns its path.
     */
    public static String getFilePath(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }
}
