// Stand-in for the Tencent RTMP SDK's native bridge (com.tencent.rtmp.TXRtmpApi); the SDK and its native library are
// served by no registry. A streamer/decoder device: no stream is sent or decoded; the calls keep their state,
// answer from it, and hand push events and video sizes on to the registered listener and renderer.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

public class TXRtmpApi {
    public interface GLRenderNotify {
        void notifyRender(int width, int height, int rotation);
    }

    public interface ITXFLVConnectListener {
        void onRecvConnectNofity();
    }

    public static GLRenderNotify mRenderNotify;
    private static ITXLivePushListener pushListener;
    private static ITXFLVConnectListener flvConnectListener;
    private static TXLivePushConfig publishConfig;
    private static String tempPath;
    private static Context deviceContext;
    private static String publishUrl;
    private static boolean publishing;
    private static boolean paused;
    private static boolean loadFinished;
    private static String serverIP;
    private static int beautyStyle, beautyLevel, cpuUse;
    private static int videoWidth, videoHeight;
    private static int fileOffset;

    public static void setTempPath(String path) {
        tempPath = path;
    }

    public static void setPublishConfig(TXLivePushConfig config) {
        publishConfig = config;
    }

    public static void setPushListener(ITXLivePushListener listener) {
        pushListener = listener;
    }

    public static void setDeviceInfo(Context context) {
        deviceContext = context;
    }

    public static int startPublishRtmp(String url) {
        publishUrl = url;
        publishing = true;
        return 0;
    }

    public static void stopPublishRtmp() {
        publishing = false;
    }

    public static boolean isPublishing() {
        return publishing;
    }

    public static void clearGLBuffer() {
    }

    public static void setBeautyFilter(int style, int level) {
        beautyStyle = style;
        beautyLevel = level;
    }

    /** 0 when the frame was taken (publishing), -1 otherwise. */
    public static int sendVideoWithYUV(byte[] yuv, int width, int height, boolean custom) {
        return publishing ? 0 : -1;
    }

    public static void sendAudioWithPCM(byte[] pcm, boolean custom) {
    }

    public static void setRenderNotify(GLRenderNotify notify) {
        mRenderNotify = notify;
    }

    public static void notifyVideoResolution(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        GLRenderNotify notify = mRenderNotify;
        if (notify != null) notify.notifyRender(width, height, 0);
    }

    public static void reportDecodeFirstIFrameEvt() {
    }

    public static void reportVideoStreamBeginEvt() {
    }

    public static void reportVideoStreamBlockEvt(int blockMs) {
    }

    public static void onPushEvent(int event, Bundle param) {
        ITXLivePushListener l = pushListener;
        if (l != null) l.onPushEvent(event, param);
    }

    public static void setCpuUse(int use) {
        cpuUse = use;
    }

    public static void setTXFlvConnectListener(ITXFLVConnectListener listener) {
        flvConnectListener = listener;
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    public static void setLoadFinished(boolean finished) {
        loadFinished = finished;
    }

    public static void notifyConnectedServerIP(String ip) {
        serverIP = ip;
    }

    /** Takes the whole chunk; returns the bytes consumed. */
    public static int parseStreamData(byte[] data, int length) {
        fileOffset += length;
        return length;
    }

    /** No index without a decoder: -1 (go on) keeps the offset reached, any time starts from the beginning. */
    public static int seek(int seconds) {
        if (seconds >= 0) fileOffset = 0;
        return fileOffset;
    }

    public static int getFileOffset() {
        return fileOffset;
    }
}
