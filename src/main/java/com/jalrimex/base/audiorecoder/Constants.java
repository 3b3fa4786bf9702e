/*
 * Shared file suffixes for audio formats and the directory, under the app's disk cache, where
 * recordings are stored.
 */
package com.jalrimex.base.audiorecoder;

import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.MyApplication;

/**
 * 语音播放，录制常量
 * <p>
 */
public class Constants {
    public static final String PCM_SUFFIX = ".pcm";
    public static final String M4A_SUFFIX = ".m4a";
    public static final String MP3_SUFFIX = ".mp3";
    public static final String AAC_SUFFIX = ".aac";
    /**
     * Built once when the class is first loaded, so the application instance must already exist at
     * that point.
     */
    static final String AUDIO_DIRECTORY = CommonUtils.getDiskCacheDir(MyApplication.getInstance().APP_CONTEXT) + "/zzjj//audio_record";
}
