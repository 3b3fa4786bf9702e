// Stand-in for the Tencent RTMP SDK's GL frame painter (com.tencent.rtmp.ui.GLES20Canvas, package-local), used by the
// project's TXGLRootView; served by no registry. No decoded frames exist, so nothing is painted; the settings are kept.
package com.tencent.rtmp.ui;

class GLES20Canvas {
    private int surfaceWidth, surfaceHeight;
    private int videoWidth, videoHeight, rotation;
    private boolean mirror;
    private int swRenderMode, swRenderRotation;
    private boolean clearLastFrame = true;

    void onSurfaceCreated() {
    }

    void onSurfaceChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    void onDrawFrame(boolean refresh) {
    }

    void setVideoSize(int width, int height, int rotation) {
        videoWidth = width;
        videoHeight = height;
        this.rotation = rotation;
    }

    void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    void setSWRenderMode(int mode) {
        swRenderMode = mode;
    }

    void setSWRenderRotation(int degrees) {
        swRenderRotation = degrees;
    }

    void flushRender() {
    }

    void clearBuffer() {
    }

    void setClearLastFrame(boolean clear) {
        clearLastFrame = clear;
    }
}
