// Stand-in for the Tencent RTMP SDK's camera capture (com.tencent.rtmp.video.TXVideoRecorder); served by no registry.
// A device: no camera is opened; the recorder keeps its preview settings and state, and runs posted work on its own
// thread as the capture thread would.
package com.tencent.rtmp.video;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVideoRecorder {
    private final Context context;
    private Handler handler;
    private TXCloudVideoView view;
    private boolean previewing;
    private boolean frontCamera;
    private boolean flashOn;
    private int resolution, bitrate, fps, homeOrientation;
    private boolean touchFocus;

    public TXVideoRecorder(Context context) {
        this.context = context;
    }

    public synchronized boolean postDelayed(Runnable task, long delayMs) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("TXVideoRecorder");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler.postDelayed(task, delayMs);
    }

    public void startPreview(TXCloudVideoView view, int resolution, int bitrate, boolean touchFocus, int fps,
                             boolean frontCamera, int homeOrientation) {
        this.view = view;
        this.resolution = resolution;
        this.bitrate = bitrate;
        this.touchFocus = touchFocus;
        this.fps = fps;
        this.frontCamera = frontCamera;
        this.homeOrientation = homeOrientation;
        previewing = true;
    }

    public void stop() {
        previewing = false;
        flashOn = false;
        view = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        if (frontCamera) flashOn = false;
    }

    /** The torch is on the back camera and only while previewing; returns whether the request was carried out. */
    public boolean turnOnFlashLight(boolean on) {
        if (!previewing || frontCamera) return false;
        flashOn = on;
        return true;
    }
}
