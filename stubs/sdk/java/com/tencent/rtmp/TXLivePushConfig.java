// Stand-in for the Tencent RTMP SDK's push settings (com.tencent.rtmp.TXLivePushConfig).
package com.tencent.rtmp;

/**
 * Plain push settings held in public fields; both setters only store their arguments.
 */
public class TXLivePushConfig {
    public int mHomeOrientation = 1;
    public int mVideoResolution = 0;
    public int mVideoFPS = 20;
    public int mCustomModeType = 0;
    public int mAudioSample = 44100;
    public int mVideoBitrate = 700;
    public boolean mTouchFocus = true;
    public boolean mFrontCamera = true;
    public int mBeautyStyle;
    public int mBeautyLevel;

    public void setFrontCamera(boolean front) {
        mFrontCamera = front;
    }

    public void setBeautyFilter(int style, int level) {
        mBeautyStyle = style;
        mBeautyLevel = level;
    }
}
