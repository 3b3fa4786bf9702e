package com.jalrimex.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of video addresses one after another through android.media.MediaPlayer. A tap
 * switches between the inline player and a full-screen one whose picture is turned a quarter
 * (render rotation 270), so the screen itself need not rotate.
 */
public class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "xwxVideoPlayerView";

    public interface VideoPlayInterface {
        void onBeforeLandscapeVedio();

        void onBeforePortraitVedio();

        /**
         * An address finished; the next one starts.
         *
         * @param completionPlayTime how long the finished one played, in milliseconds
         */
        void onPlayNext(int completionPlayTime);
    }

    private final TextureView mTextureView;
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private VideoPlayInterface mCallBack;
    private final List<String> mPlayList = new ArrayList<>();
    private int mPlayIndex = 0;
    private int mRenderRotation = 0;
    private int mPortraitHeight;
    private int mPortraitWidth;
    private boolean mPaused = false;
    private boolean mPrepared = false;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (mRenderRotation == 270) {
                portraitVedio();
            } else {
                landscapeVedio();
            }
        });
    }

    public void setCallBack(VideoPlayInterface callBack) {
        mCallBack = callBack;
    }

    /**
     * Replaces the list and starts its first address.
     */
    public void setPlayList(List<String> playList) {
        mPlayList.clear();
        if (playList != null) mPlayList.addAll(playList);
        mPlayIndex = 0;
        startCurrent();
    }

    private void startCurrent() {
        releasePlayer();
        if (mPlayIndex >= mPlayList.size() || mSurface == null) return;
        mPlayer = new MediaPlayer();
        mPlayer.setSurface(mSurface);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(mPlayList.get(mPlayIndex));
            mPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "play " + mPlayList.get(mPlayIndex) + ": " + e);
            // An address the player refuses outright goes on to the next one, as a playback error does.
            playNext(0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (!mPaused) mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext(mp.getCurrentPosition());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "player error " + what + "/" + extra);
        playNext(0);
        return true;
    }

    /** Moves on to the next address, if any, telling the callback how far the last one played. */
    private void playNext(int played) {
        if (mPlayIndex + 1 < mPlayList.size()) {
            mPlayIndex++;
            if (mCallBack != null) mCallBack.onPlayNext(played);
            startCurrent();
        }
    }

    public void onPlayerResume() {
        mPaused = false;
        if (mPlayer != null) {
            if (mPrepared) mPlayer.start();
        } else {
            startCurrent();
        }
    }

    public void onPlayerStop() {
        mPaused = true;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void onDestoryPlayer() {
        releasePlayer();
        mPlayList.clear();
    }

    private void releasePlayer() {
        mPrepared = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 0 inline, 270 full screen.
     */
    public int getCurrentRenderRotation() {
        return mRenderRotation;
    }

    /**
     * Fills the window and turns the picture; the screen hides its other views first.
     */
    public void landscapeVedio() {
        if (mRenderRotation == 270) return;
        if (mCallBack != null) mCallBack.onBeforeLandscapeVedio();
        ViewGroup.LayoutParams lp = getLayoutParams();
        mPortraitWidth = lp.width;
        mPortraitHeight = lp.height;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);
        mRenderRotation = 270;
        post(this::rotatePicture);
    }

    /**
     * Back to the inline player.
     */
    public void portraitVedio() {
        if (mRenderRotation == 0) return;
        if (mCallBack != null) mCallBack.onBeforePortraitVedio();
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = mPortraitWidth;
        lp.height = mPortraitHeight;
        setLayoutParams(lp);
        mRenderRotation = 0;
        rotatePicture();
    }

    private void rotatePicture() {
        mTextureView.setRotation(mRenderRotation);
        if (mRenderRotation == 270 && getWidth() > 0 && getHeight() > 0) {
            // Turned a quarter, the picture's width runs along the view's height, and the reverse.
            mTextureView.setScaleX((float) getHeight() / getWidth());
            mTextureView.setScaleY((float) getWidth() / getHeight());
        } else {
            mTextureView.setScaleX(1f);
            mTextureView.setScaleY(1f);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (mPlayer == null && !mPaused) {
            startCurrent();
        } else if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null) mPlayer.setSurface(null);
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
