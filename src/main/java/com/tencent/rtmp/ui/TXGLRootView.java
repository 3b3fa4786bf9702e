/*
 * Displays video frames through a GLES20Canvas on an OpenGL ES 2.0 surface, with the view acting
 * as its own renderer and drawing only on request. On surface creation it registers itself with
 * TXRtmpApi as the render notifier. Each notifyRender call then hands the frame size and rotation
 * to the canvas and schedules a draw. The mRefresh flag is set by refreshLastFrame or by surface
 * creation, then read and reset in onDrawFrame; it asks the canvas to repaint its last frame.
 * Mirror, mode, rotation and clearing settings are forwarded to the canvas.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Process;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TXGLRootView extends GLSurfaceView implements GLSurfaceView.Renderer, TXRtmpApi.GLRenderNotify {
    private static final String TAG = TXGLRootView.class.getSimpleName();
    private GLES20Canvas mGLES20Canvas = new GLES20Canvas();
    private View.OnTouchListener mOnTouchListener;
    private boolean mClearLastFrame = true;
    private boolean mRefresh = false;

    public TXGLRootView(Context context, AttributeSet attribute) {
        super(context, attribute);
        setEGLContextClientVersion(2);
        // Asks for 8-bit red, green and blue channels with no alpha, depth or stencil bits.
        setEGLConfigChooser(8, 8, 8, 0, 0, 0);
        setRenderer(this);
        // Nothing is drawn until requestRender is called, so every path that changes what is shown
        // must call it.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public TXGLRootView(Context context) {
        this(context, null);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        TXLog.i(TAG, "onSurfaceCreated");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mGLES20Canvas.onSurfaceCreated();
        TXRtmpApi.clearGLBuffer();

        // Keep the last frame visible by redrawing it on the new surface
        if (!mClearLastFrame) {
            mRefresh = true;
            requestRender();
        }

        // Registration comes after the canvas has set itself up on this surface.
        TXRtmpApi.setRenderNotify(this);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        TXLog.i(TAG, "onSurfaceChanged, width=" + width + ", height=" + height);
        GLES20.glViewport(0, 0, width, height);
        mGLES20Canvas.onSurfaceChanged(width, height);
        // Runs on the GL thread, so this raises the rendering thread's priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mGLES20Canvas.onDrawFrame(mRefresh);
        // Reset after each draw so a repaint request is served once.
        mRefresh = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        TXLog.i(TAG, "surfaceDestroyed");
        super.surfaceDestroyed(surfaceHolder);
    }

    @Override
    protected void onDetachedFromWindow() {
        TXLog.i(TAG, "onDetachedFromWindow");
        // Another view may have registered since this one did, so only its own registration is
        // cleared.
        if (TXRtmpApi.mRenderNotify == this) {
            TXRtmpApi.setRenderNotify(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void notifyRender(int width, int height, int rotation) {
        mGLES20Canvas.setVideoSize(width, height, rotation);
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(this, event);
        }
        return super.onTouchEvent(event);
    }

    public void setGLOnTouchListener(View.OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    public void setMirror(boolean mirror) {
        mGLES20Canvas.setMirror(mirror);
    }

    public void setSWRenderMode(int mode) {
        mGLES20Canvas.setSWRenderMode(mode);
    }

    public void setSWRenderRotation(int rotateDegrees) {
        mGLES20Canvas.setSWRenderRotation(rotateDegrees);
    }

    public void flushRender(){
        mGLES20Canvas.flushRender();
    }

    public void clearBuffer(){
        mGLES20Canvas.clearBuffer();
    }

    public void clearLastImg(){
        // The clear must run on the GL thread, where the context is current, so it is queued
        // rather than called directly.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                requestRender();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }
        });
    }

    public void clearLastFrame(boolean clearLastFrame) {
        mClearLastFrame = clearLastFrame;
        // Enabling drops buffered frames and redraws; disabling only updates the flag and the
        // canvas.
        if (mClearLastFrame) {
            TXRtmpApi.clearGLBuffer();
            requestRender();
        }
        mGLES20Canvas.setClearLastFrame(mClearLastFrame);
    }

    public void refreshLastFrame() {
        // Set before requesting the draw so the next onDrawFrame repaints the last frame.
        mRefresh = true;
        requestRender();
    }
}
