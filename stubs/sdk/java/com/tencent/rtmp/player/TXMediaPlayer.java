// Stand-in for the Tencent RTMP SDK's player base (com.tencent.rtmp.player.TXMediaPlayer), extended by the project's
// TXFlvPlayer; the SDK is served by no registry. A decoder device: nothing is decoded; the player keeps its url and
// state and passes play events to its listener on the main thread.
package com.tencent.rtmp.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ITXLivePlayListener;

public class TXMediaPlayer {
    protected Context mContext;
    protected int mPlayType;
    protected String mPlayUrl;
    protected Handler mNotifyHandler = new Handler(Looper.getMainLooper());
    protected int mCurrentPlaybackTime;
    protected ITXLivePlayListener mListener;
    protected boolean mPlaying;

    public TXMediaPlayer(Context context) {
        mContext = context;
    }

    public int start(String url) {
        mPlayUrl = url;
        mPlaying = true;
        mCurrentPlaybackTime = 0;
        return 0;
    }

    public void stop() {
        mPlaying = false;
    }

    public void pause() {
        mPlaying = false;
    }

    public void resume() {
        mPlaying = mPlayUrl != null;
    }

    public void seek(long seconds) {
        mCurrentPlaybackTime = (int) seconds;
    }

    public void onPlayEvent(final int event, final Bundle param) {
        mNotifyHandler.post(() -> {
            if (mListener != null) mListener.onPlayEvent(event, param);
        });
    }
}
