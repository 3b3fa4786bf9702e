/*
 * Decodes compressed video frames with Android MediaCodec straight onto an output Surface, doing
 * all codec work on one background HandlerThread. The constructor starts that thread and posts
 * codec creation. decodeVideoFrame posts each frame, which waits for a first key frame, joins a
 * pending list and is fed to the codec by doDecode until a pass makes no progress. Each doDecode
 * pass also drains at most one output buffer, renders it, broadcasts size changes and the first
 * frame, and reports gaps between outputs longer than a second. releaseDecoder and
 * refreshDecodeInfo are posted to the same thread, so they run after every frame posted before
 * them.
 */
package com.tencent.rtmp.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TXHWVideoDecoder {
    private static final String TAG = "TXHWVideoDecoder";
    /**
     * Milliseconds, compared against System.currentTimeMillis gaps between rendered outputs;
     * outputs at 5000 and 6200 give a gap of 1200, which exceeds it.
     */
    private static final long MAX_DEC_INTERVAL = 1000;
    public static final String ON_VIDEO_SIZE_CHANGE = "com.tencent.rtmp.video.TXHWVideoDecoder.OnVideoSizeChange";
    public static final String ON_FIRST_VIDEO_FRAME = "com.tencent.rtmp.video.TXHWVideoDecoder.OnFirstVideoFrame";

    /**
     * Reused by every dequeueOutputBuffer call; only touched on the handler thread.
     */
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private MediaCodec mDecoder = null;
    private String mMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Wall-clock time of the last rendered output; 0 means none since start or since
     * refreshDecodeInfo, which makes the next output count as the first frame.
     */
    private long mTSLastVideoFrame = 0;
    /**
     * Time of the last lag warning, used to allow at most one warning per 2000 ms.
     */
    private long mTSVideoLagWarning = 0;

    /**
     * True while the current resolution still has to be reported once, even if it has not changed.
     */
    private boolean mNotifyVideoResolution = true;
    private boolean mRecvKeyFrame = false;

    private Context mContext = null;
    private Surface mOutputSurface = null;
    private HandlerThread mThread;
    private Handler mHandler = null;
    /**
     * Frames waiting for a codec input buffer, oldest at index 0.
     */
    private ArrayList<byte[]> mListBuffer = new ArrayList<byte[]>();


    public TXHWVideoDecoder(Context context, Surface surface, int width, int height) {
        try {
            mContext = context;
            mOutputSurface = surface;
            mVideoWidth = width;
            mVideoHeight = height;

            mThread = new HandlerThread(TAG);
            mThread.start();
            // The handler uses the new thread's looper, so codec calls run one at a time in
            // posting order.
            mHandler = new Handler(mThread.getLooper());

            // Creation is only posted here, so the codec is not ready when the constructor
            // returns.
            initDecoder();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDecoder() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without a surface no codec is made; an existing codec is kept, so the repeated
                // posts from decodeVideoFrame do nothing once it exists.
                if (mOutputSurface == null || mDecoder != null) {
                    return;
                }

                try {
                    MediaFormat inputFormat = MediaFormat.createVideoFormat(mMimeType, mVideoWidth, mVideoHeight);
                    mDecoder = MediaCodec.createDecoderByType(mMimeType);
                    // Configuring with the surface sends decoded frames to it; releaseOutputBuffer
                    // with render set to true shows them.
                    mDecoder.configure(inputFormat, mOutputSurface, null, 0);
                    mDecoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    mDecoder.start();
                } catch (Exception e) {
                    TXLog.e(TAG, "initDecoder Exception: " + e.toString());
                    // Left null so the next decodeVideoFrame posts another creation attempt.
                    mDecoder = null;
                    e.printStackTrace();
                }
            }
        });
    }

    public void releaseDecoder() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mDecoder != null) {
                        mDecoder.stop();
                        mDecoder.release();
                        // Nulled so a later decodeVideoFrame re-creates the codec through
                        // initDecoder.
                        mDecoder = null;
                    }
                } catch (Exception e) {
                    TXLog.e(TAG, "releaseDecoder Exception: " + e.toString());
                    mDecoder = null;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets per-stream state so the next output counts as a first frame, resolution is reported
     * again and input waits for a key frame; the pending list is not cleared.
     */
    public void refreshDecodeInfo() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTSLastVideoFrame = 0;
                mNotifyVideoResolution = true;
                mRecvKeyFrame = false;
            }
        });
    }

    public void decodeVideoFrame(final byte[] data, final int type, int width, int height, int fps, long ts) {
        // This runs on the caller's thread; the creation runnable is posted ahead of the frame
        // runnable, so it runs first.
        if (mDecoder == null)
            initDecoder();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Creation failed or there is no surface, so the frame is dropped.
                    if (mDecoder == null) return;

                    // frames are dropped until the first key frame (type 0) arrives
                    if (!mRecvKeyFrame) {
                        if (type == 0) {
                            TXLog.d(TAG, "Android硬件解码，收到关键帧");
                            mRecvKeyFrame = true;
                        } else {
                            TXLog.e(TAG, "Android硬件解码，未收到关键帧");
                            return;
                        }
                    }

                    mListBuffer.add(data);
                    // Each doDecode pass either removes the head frame or leaves it; a pass that
                    // leaves the size unchanged ends the loop and keeps the rest for the next
                    // call. With 3 pending, two consumed and a third pass failing, 1 stays.
                    while (!mListBuffer.isEmpty()) {
                        int size = mListBuffer.size();
                        doDecode();
                        if (size == mListBuffer.size()) {
                            break;
                        }
                    }

                    int size = mListBuffer.size();
                    // Bounds the backlog: at 100 pending frames all of them, including the one
                    // just added, are discarded.
                    if (size >= 100) {
                        TXLog.e(TAG, "clear buffer list, size = " + size);
                        mListBuffer.clear();
                    }
                } catch (Exception e) {
                    TXLog.e(TAG, "doDecode Exception: " + e.toString());
                    // Any codec exception releases and nulls the codec, so the next
                    // decodeVideoFrame re-creates it.
                    if (mDecoder != null) {
                        try {
                            mDecoder.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    mDecoder = null;
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Does one input step and one output step, each waiting at most 10,000 microseconds.
     */
    private void doDecode() {
        if (mDecoder == null) {
            TXLog.e(TAG, "null decoder");
            return;
        }

        if (mListBuffer.isEmpty()) {
            TXLog.e(TAG, "empty buffer list");
            return;
        }

        byte[] data = mListBuffer.get(0);
        // Null or empty entries are removed without touching the codec, which the caller's loop
        // counts as progress.
        if (data == null || data.length == 0) {
            TXLog.e(TAG, "empty buffer");
            mListBuffer.remove(0);
            return;
        }

        ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
        if (inputBuffers != null && inputBuffers.length != 0) {
            int index = mDecoder.dequeueInputBuffer(10000);
            // A negative index means no input buffer came free in time; the head frame stays
            // queued and the list size stays the same.
            if (index >= 0) {
                inputBuffers[index].put(data);
                // Presentation time is System.nanoTime at queue time, converted to microseconds.
                mDecoder.queueInputBuffer(index, 0, data.length, System.nanoTime() / 1000, 0);
                mListBuffer.remove(0);
            } else {
                TXLog.e(TAG, "input buffer not available, dequeueInputBuffer failed");
            }

            // Output is polled even when input failed, so decoded frames can still drain.
            int decoderStatus = mDecoder.dequeueOutputBuffer(mBufferInfo, 10000);
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                TXLog.d(TAG, "no output from decoder available");

            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                TXLog.d(TAG, "decoder output buffers changed");

            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = mDecoder.getOutputFormat();
                TXLog.d(TAG, "decoder output format changed: " + newFormat);

                int width1 = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                int height1 = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                int width = width1;
                int height = height1;
                // Crop bounds are inclusive, hence the +1: crop left 0 and right 1919 give 1920.
                if (newFormat.containsKey(MediaFormat.KEY_CROP_LEFT) && newFormat.containsKey(MediaFormat.KEY_CROP_RIGHT)
                        && newFormat.containsKey(MediaFormat.KEY_CROP_TOP) && newFormat.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
                    width = Math.abs(newFormat.getInteger(MediaFormat.KEY_CROP_RIGHT) - newFormat.getInteger(MediaFormat.KEY_CROP_LEFT)) + 1;
                    height = Math.abs(newFormat.getInteger(MediaFormat.KEY_CROP_BOTTOM) - newFormat.getInteger(MediaFormat.KEY_CROP_TOP)) + 1;
                }
                // Clamps to the buffer size, so a 1920x1088 buffer with crop bottom 1079 yields
                // height 1080.
                width = Math.min(width, width1);
                height = Math.min(height, height1);
                // A change is broadcast and reported at once; an unchanged size is reported only
                // if a report is still pending.
                if (width != mVideoWidth || height != mVideoHeight) {
                    Intent intent = new Intent(ON_VIDEO_SIZE_CHANGE);
                    intent.putExtra("width", width);
                    intent.putExtra("height", height);
                    mContext.sendBroadcast(intent);

                    mVideoWidth = width;
                    mVideoHeight = height;

                    TXRtmpApi.notifyVideoResolution(width, height);

                } else if (mNotifyVideoResolution) {
                    mNotifyVideoResolution = false;
                    TXRtmpApi.notifyVideoResolution(width, height);
                }

            } else if (decoderStatus < 0) {
                TXLog.e(TAG, "unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);

            } else {
                // Empty output buffers are released without being drawn.
                boolean doRender = (mBufferInfo.size != 0);
                mDecoder.releaseOutputBuffer(decoderStatus, doRender);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    TXLog.d(TAG, "output EOS");
                }

                // First output since start or refreshDecodeInfo.
                if (mTSLastVideoFrame == 0) {
                    Intent intent = new Intent(ON_FIRST_VIDEO_FRAME);
                    mContext.sendBroadcast(intent);

                    TXRtmpApi.reportDecodeFirstIFrameEvt();
                    TXRtmpApi.reportVideoStreamBeginEvt();

                    if (mNotifyVideoResolution) {
                        mNotifyVideoResolution = false;
                        TXRtmpApi.notifyVideoResolution(mVideoWidth, mVideoHeight);
                    }
                }

                long ts = System.currentTimeMillis();
                // With the last frame at 10000, now 11500 and the last warning at 9000, the gap of
                // 1500 exceeds 1000 and 11500 exceeds 11000, so a warning fires; the next can come
                // no earlier than 13500.
                if (mTSLastVideoFrame > 0 && ts > mTSLastVideoFrame + MAX_DEC_INTERVAL && ts > mTSVideoLagWarning + 2000) {
                    TXLog.e(TAG, "frame interval[" + (ts - mTSLastVideoFrame) + "] > " + MAX_DEC_INTERVAL);

                    Bundle bundle = new Bundle();
                    int interval = (int) (ts - mTSLastVideoFrame);
                    bundle.putString("EVT_DESCRIPTION", "step3：当前视频播放出现卡顿" + (ts - mTSLastVideoFrame) + "ms");
                    TXRtmpApi.onPushEvent(2105, bundle);

                    mTSVideoLagWarning = ts;

                    TXRtmpApi.reportVideoStreamBlockEvt(interval);
                }

                // Updated on every rendered output, so the gap measures time between consecutive
                // outputs.
                mTSLastVideoFrame = ts;
            }

        } else {
            // No input buffers; the head frame stays in the list and the loop stops.
            TXLog.e(TAG, "getInputBuffers failed");
        }
    }

}
