/*
 * Streams an FLV file over HTTP and feeds its bytes to TXRtmpApi's parser, running all network
 * work on a dedicated HandlerThread. Public calls and player events only post messages to that
 * thread's Handler. MSG_CONNECT opens the connection, MSG_RECV_DATA reads one chunk and re-posts
 * itself, MSG_DISCONNECT closes the connection, and MSG_SEEK and MSG_RESUME ask TXRtmpApi for a
 * byte offset and reconnect from it. The thread is created only when TXRtmpApi calls
 * onRecvConnectNofity. Network failures schedule MSG_RECONNECT after the retry interval, using up
 * a retry budget that each successful read refills.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.player.TXMediaPlayer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * FLV点播实现类
 */
public class TXFlvPlayer extends TXMediaPlayer implements TXRtmpApi.ITXFLVConnectListener {
    private static final String TAG = "TXFlvPlayer";
    private final int FLV_HEAD_SIZE = 9;
    /**
     * A parse result above this (1024 * 1024 = 1048576) makes the read loop drop the connection
     * and reconnect.
     */
    private final int MAX_FRAME_SIZE = 1024 * 1024;

    /**
     * Message codes handled by the FLV thread's Handler; consecutive values starting at 100.
     */
    private final int MSG_CONNECT = 100;
    private final int MSG_RECV_DATA = MSG_CONNECT + 1;
    private final int MSG_DISCONNECT = MSG_RECV_DATA + 1;
    private final int MSG_RECONNECT = MSG_DISCONNECT + 1;
    private final int MSG_SEEK = MSG_RECONNECT + 1;
    private final int MSG_RESUME = MSG_SEEK + 1;

    /**
     * Event codes checked in onPlayEvent: 6102 closes the download, 6103 restarts it, and 6101 is
     * swallowed.
     */
    private final static int VOD_CACHE_FULL_TO_PAUSE    = 6102;
    private final static int VOD_CACHE_EMPTY_TO_RESUME  = 6103;
    private final static int VOD_SEEK_READY             = 6101;

    /**
     * Used as both connect and read timeout, in milliseconds; a read that stalls past 8 s throws
     * SocketTimeoutException and schedules a reconnect.
     */
    private final int CONNECT_TIMEOUT = 8 * 1000;
    /**
     * Size of mPacketBytes, so each MSG_RECV_DATA passes at most 1388 bytes to the parser.
     */
    private final int READ_STREAM_SIZE = 1388;

    private final int MAX_CONNECT_RETRY_COUNT = 10; // 最大重连次数
    private final int DEFAULT_CONNECT_RETRY_COUNT = 3; // 默认重连次数

    private final int MIN_CONNECT_RETRY_COUNT = 1; // 最小重连次数
    /**
     * In seconds; asyncReconnect multiplies by 1000 when scheduling.
     */
    private final int MAX_CONNECT_RETRY_INTERVAL_S = 30;   // 最大重连间隔时间
    private final int MIN_CONNECT_RETRY_INTERVAL_S = 3;    // 最小重连间隔时间

    private HandlerThread mFlvThread = null;
    private Handler       mFlvHandler = null;
    private InputStream   mInputStream = null;
    HttpURLConnection     mConnection = null;
    private byte[]        mPacketBytes = null;
    /**
     * Reset to false on each new connection and set true on the first positive read; a
     * FileNotFoundException uses it to tell "no video" apart from end of file.
     */
    private boolean       mRecvData  = false;
    /**
     * Configured budget; mConnectRetryLeftCount is the remaining count, refilled from this in
     * start and after each read, and zeroed by stop.
     */
    private int           mConnectRetryCount = DEFAULT_CONNECT_RETRY_COUNT;
    private int           mConnectRetryLeftCount = DEFAULT_CONNECT_RETRY_COUNT;
    private int           mConnectRetryInterval = MIN_CONNECT_RETRY_INTERVAL_S;

    /**
     * Registers this instance so TXRtmpApi can call onRecvConnectNofity, which creates the
     * download thread.
     */
    public TXFlvPlayer(Context context) {
        super(context);
        TXRtmpApi.setTXFlvConnectListener(this);
    }

    /**
     * Accepts 1 to 10; anything else, such as 0, resets to 3 instead of keeping the old value. The
     * new budget is copied into the remaining count on the next start or successful read.
     */
    public void setConnectRetryCount(int count) {
        if (count <= MAX_CONNECT_RETRY_COUNT && count >= MIN_CONNECT_RETRY_COUNT) {
            mConnectRetryCount = count;
        } else {
            Log.e(TAG, "rtmpsdk flv set ConnectRetryCount out of range! set cout is " + count);
            mConnectRetryCount = DEFAULT_CONNECT_RETRY_COUNT;
        }
    }

    /**
     * Accepts 3 to 30 seconds; anything else, such as 60, falls back to 3. It is read each time a
     * reconnect is scheduled, so it takes effect on the next failure.
     */
    public void setConnectRetryInterval(int interval) {
        if (interval <= MAX_CONNECT_RETRY_INTERVAL_S && interval >= MIN_CONNECT_RETRY_INTERVAL_S) {
            mConnectRetryInterval = interval;
        } else {
            Log.e(TAG, "rtmpsdk flv set ConnectRetryInterval out of range! set interval is " + interval);
            mConnectRetryInterval = MIN_CONNECT_RETRY_INTERVAL_S;
        }
    }

    /**
     * Rejects the URL with -1, without calling super, unless it contains ".flv" and mPlayType is 1
     * or 2. Returning 0 does not start the download; that waits for onRecvConnectNofity.
     */
    @Override
    public int start(String url) {
        // 只能是flv文件
        if (TextUtils.isEmpty(url)
                || !url.contains(".flv")) {
            Log.d(TAG, "flv url is invalid :" + url);
            return -1;
        }
        if (mPlayType != 1
                && mPlayType != 2) {
            Log.d(TAG, "flv play type  is invalid : " + mPlayType);
            return -1;
        }
        Log.d(TAG, "flv play start play");

        // 调用父类
        super.start(url);
        mConnectRetryLeftCount = mConnectRetryCount;
        mPlayUrl = url;
        return 0;
    }

    /**
     * Clearing the queue first drops pending reads and delayed reconnects, so the queued
     * disconnect is the last task. quitSafely still runs that already-due message before the
     * looper exits. Nulling mFlvHandler turns every later re-post and asyncReconnect into a no-op.
     */
    @Override
    public void stop() {
        // 先调用父类
        super.stop();

        Log.d(TAG, "flv play stop play");
        // 结束线程
        if (mFlvHandler != null) {
            mFlvHandler.removeCallbacksAndMessages(null);
            mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
            mFlvHandler = null;
        }
        // 不允许再重连了
        mConnectRetryLeftCount = 0;
        if (mFlvThread != null){
            mFlvThread.quitSafely();
            mFlvThread = null;
        }
    }

    /**
     * Closes the HTTP connection. The pending read then finds a null stream and the loop ends;
     * resume later reconnects from the parser's file offset.
     */
    @Override
    public void pause() {
        TXRtmpApi.pause();
        if (mFlvHandler != null) {
            Log.w(TAG, "flv play pause");
            mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
        }
    }

    @Override
    public void resume() {
        TXRtmpApi.resume();
        if (mFlvHandler != null) {
            Log.w(TAG, "flv play resume");
            mFlvHandler.sendEmptyMessage(MSG_RESUME);
        }
    }

    /**
     * time is cast to int and carried in arg1. A negative value, which reconnect uses as -1,
     * leaves mCurrentPlaybackTime unchanged on the FLV thread.
     */
    @Override
    public void seek(long time) {
        if (mFlvHandler != null) {
            Log.d(TAG, "flv play seek");
            Message msg = new Message();
            msg.what = MSG_SEEK;
            msg.arg1 = (int) time;
            mFlvHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on mNotifyHandler. Cache-full and cache-empty events throttle the download by closing
     * and reopening the connection instead of reaching mListener.
     */
    @Override
    public void onPlayEvent(final int event, final Bundle param) {
        mNotifyHandler.post(new Runnable() {
            public void run() {
                if (event == VOD_CACHE_FULL_TO_PAUSE) {
                    if (mFlvHandler != null) {
                        Log.w(TAG, "flv play pause");
                        mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
                    }
                } else if (event == VOD_CACHE_EMPTY_TO_RESUME){
                    if (mFlvHandler != null) {
                        Log.w(TAG, "flv play resume");
                        mFlvHandler.sendEmptyMessage(MSG_RESUME);
                    }
                } else if (event == VOD_SEEK_READY) {
                    return;
                } else if (event == 2005) {
                    // 忽略异常时间戳的回调
                    int progress = param.getInt("EVT_PLAY_PROGRESS",0);
                    if (mCurrentPlaybackTime <= progress &&
                            mCurrentPlaybackTime + 10 > progress) { // 10秒内
                        if (mListener != null)
                            mListener.onPlayEvent(event, param);
                        mCurrentPlaybackTime = progress;
                    } else {
                        Log.w(TAG, "update progress ignore " + mCurrentPlaybackTime + "," + progress);
                    }
                } else {

                    if (mListener != null)
                        mListener.onPlayEvent(event, param);
                }
            }
        });
    }

    /**
     * Creates the thread and handler only once and reuses them afterwards. It ends with seek(0),
     * which leads to TXRtmpApi.seek(0), connectFrom and then MSG_CONNECT.
     */
    private void startInternal() {
        if (mFlvThread == null) {
            Log.d(TAG, "FlvThread start");
            mFlvThread = new HandlerThread("FlvThread");
            mFlvThread.start();
        }
        if (mFlvHandler == null) {
            Log.d(TAG, "FlvHandler start");
            mFlvHandler = new Handler(mFlvThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_CONNECT) {
                        try {
                            URL url;
                            // Drops any earlier connection before opening another, so repeated
                            // connects do not leave one open.
                            if (mConnection != null) {
                                mConnection.disconnect();
                                mConnection = null;
                            }
                            url = new URL(mPlayUrl);
                            mConnection = (HttpURLConnection) url.openConnection();
                            // 这里确保了与服务器连接需要在8s内完成
                            mConnection.setConnectTimeout(CONNECT_TIMEOUT);
                            mConnection.setReadTimeout(CONNECT_TIMEOUT);
                            // Requests an unencoded body, so the bytes read are the file's own
                            // bytes and Range offsets line up with them.
                            mConnection.setRequestProperty("Accept-Encoding", "identity");
                            // Only play type 2 resumes from a byte offset; an offset of 5000 sends
                            // "bytes=5000-". Type 1 always downloads from the start.
                            if (mPlayType == 2) {
                                mConnection.setRequestProperty("Range", "bytes=" + msg.arg1 + "-");
                            }
                            mConnection.setInstanceFollowRedirects(true);
                            mConnection.connect(); // 阻塞
                            mRecvData = false;
                            mInputStream = mConnection.getInputStream();
                            mPacketBytes = new byte[READ_STREAM_SIZE];
                            TXRtmpApi.setLoadFinished(false);


                            String strServerIP;
                            // Resolves the host only to report its IP alongside event 2001.
                            InetAddress ServerAddress = InetAddress.getByName(mConnection.getURL().getHost());
                            strServerIP = ServerAddress.getHostAddress();

                            Bundle bundle = new Bundle();
                            bundle.putString("EVT_DESCRIPTION", "step1：已连接服务器");
                            TXRtmpApi.onPushEvent(2001, bundle);
                            TXRtmpApi.notifyConnectedServerIP(strServerIP);
                            Log.d(TAG, "flv play start connect at offset[" + msg.arg1 + "] serverIP:" + strServerIP);
                        } catch (SocketTimeoutException se) {
                            asyncReconnect();
                            return ;
                        } catch (FileNotFoundException fe) {
                            if (!mRecvData) {
                                stopConnect("该流地址无视频");
                            } else {
                                TXRtmpApi.setLoadFinished(true);
                                if (mFlvHandler != null) {
                                    mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
                                }
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            asyncReconnect();
                            return;
                        }
                        // Starts the read loop only after a connection succeeded; every failure
                        // branch above returns first.
                        if (mFlvHandler != null) {
                            mFlvHandler.sendEmptyMessage(MSG_RECV_DATA);
                        }
                    } else if (msg.what == MSG_RECV_DATA) {
                        // A null stream, after a disconnect, connectFrom or error, ends the loop
                        // because nothing re-posts.
                        if(mInputStream != null) {
                            try {
                                int ret = mInputStream.read(mPacketBytes, 0, READ_STREAM_SIZE);
                                if (ret > 0) {
                                    if (!mRecvData) {
                                        Log.w(TAG, "flv play receive first packet");
                                        mRecvData = true;
                                    }
                                    // The parser's return value is compared to MAX_FRAME_SIZE; an
                                    // oversized result reconnects and posts no further read.
                                    int parseFrameSize = TXRtmpApi.parseStreamData(mPacketBytes, ret);
                                    if (parseFrameSize > MAX_FRAME_SIZE) {
                                        Log.e(TAG, "flv play parse frame: " + parseFrameSize + ",sart recoonect");
                                        asyncReconnect();
                                        return;
                                    }
                                } else if (ret < 0){
                                    TXRtmpApi.setLoadFinished(true);
                                    if (mFlvHandler != null) {
                                        mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
                                    }
                                }
                                // 成功读一次数据后就应该重置
                                mConnectRetryLeftCount = mConnectRetryCount;
                                // Reading one chunk per message keeps seek, disconnect and resume
                                // messages interleaved between reads.
                                if (mFlvHandler != null) {
                                    mFlvHandler.sendEmptyMessage(MSG_RECV_DATA);
                                }
                            } catch (SocketTimeoutException se) {
                                asyncReconnect();
                                return;
                            } catch (SocketException se) {
                                asyncReconnect();
                                return;
                            } catch (Exception e) {
                                mInputStream = null;
                                mConnection = null;
                                e.printStackTrace();
                            }
                        }
                    } else if (msg.what == MSG_DISCONNECT) {
                        // After this mConnection is null, which is what lets MSG_RESUME reconnect.
                        if (mConnection != null) {
                            try {
                                Log.d(TAG, "fly play disconnect");
                                mConnection.disconnect();
                                mConnection = null;
                                if (mInputStream != null) {
                                    mInputStream.close();
                                    mInputStream = null;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "disconnect http error");
                                e.printStackTrace();
                            }
                        }
                    } else if (msg.what == MSG_RECONNECT) {
                        reconnect();
                    } else if (msg.what == MSG_SEEK) {
                        // The byte offset returned by TXRtmpApi.seek becomes the Range start for
                        // type 2 in MSG_CONNECT.
                        int seektime = msg.arg1;
                        if (seektime >= 0) {
                            mCurrentPlaybackTime = seektime;
                        }
                        // 调用SEEK接口，返回开始下载的文件位置
                        int offset = TXRtmpApi.seek(seektime);
                        connectFrom(offset);
                    } else if (msg.what == MSG_RESUME) {
                        // Ignored while a connection exists, so repeated cache-empty events do not
                        // reopen the download.
                        if (mConnection != null) {
                            return;
                        }
                        Log.w(TAG, "flv play resume");
                        int offset = TXRtmpApi.getFileOffset();
                        connectFrom(offset);
                    }
                }
            };
        }
        seek(0);
    }

    /**
     * The delay is the interval in milliseconds, for example 3 → 3000. Once stop has nulled the
     * handler, nothing is scheduled.
     */
    private void asyncReconnect() {
        if (mFlvHandler != null) {
            mFlvHandler.sendEmptyMessageDelayed(MSG_RECONNECT, mConnectRetryInterval * 1000);
        }
    }

    /**
     * Type 2 seeks with -1 to continue from the parser's position; type 1 restarts at 0. With a
     * budget of 3, three failures in a row retry and the fourth gives up, unless a read succeeds
     * in between.
     */
    private void reconnect() {
        if (mConnectRetryLeftCount > 0) {
            if (mPlayType == 2) {
                // 续播
                seek(-1);
            } else if (mPlayType == 1) {
                // 重播
                seek(0);
            }
            mConnectRetryLeftCount --;
            Log.w(TAG, "flv play reconnect " + mConnectRetryLeftCount);
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION", "step1：网络断连, 已启动自动重连!");
            TXRtmpApi.onPushEvent(2103, bundle);
        } else {
            mInputStream = null;
            if (mConnection != null) {
                mConnection.disconnect();
            }
            stopConnect("网络断连, 且经多次抢救无效, 可以放弃治疗!");
        }
    }

    /**
     * Only reports event -2301 with the description; the thread, handler and state stay as they
     * are.
     */
    private void stopConnect(String msg) {
        // 结束连接
        Log.w(TAG, "flv play final stop");
        Bundle bundle = new Bundle();
        bundle.putString("EVT_DESCRIPTION", "step1：" + msg);
        TXRtmpApi.onPushEvent(-2301, bundle);
    }

    /**
     * Runs on the FLV thread through MSG_SEEK and MSG_RESUME. Nulling the stream before posting
     * MSG_CONNECT makes any already-queued read a no-op, so only one read chain runs at a time.
     */
    private void connectFrom(int offset) {
        mInputStream = null;
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
        // Clears the end-of-file flag before a new download begins.
        TXRtmpApi.setLoadFinished(false);
        Message msg = new Message();
        msg.what = MSG_CONNECT;
        msg.arg1 = offset;
        if (mFlvHandler != null) {
            mFlvHandler.sendMessage(msg);
        }
    }

    @Override
    public void onRecvConnectNofity() {
        startInternal();
    }
}
