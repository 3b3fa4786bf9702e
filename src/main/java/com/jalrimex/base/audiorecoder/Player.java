/*
 * playUrl releases any earlier player, then creates and asynchronously prepares a new MediaPlayer.
 * onPrepared starts playback and posts a progress task on the main looper. That task samples the
 * position every 500 ms, scales it onto the seek bar and re-posts itself only while playing.
 * onCompletion ends the loop and pins the bar to its maximum. A source that cannot be set is
 * reported through the same completion callback as a normal end.
 */
package com.jalrimex.base.audiorecoder;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * Plays one audio file or stream and moves a seek bar along; SeekBarChangeEvent seeks it.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public MediaPlayer mediaPlayer;
    /** Playback position in milliseconds, updated while playing. */
    public int currentPosition;
    private final SeekBar seekBar;
    private final MyPlayerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Re-posting stops as soon as the player is gone or not playing; only onPrepared
            // starts the loop again.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                currentPosition = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // Multiplies before dividing to keep integer precision: max 100 at 30000 of
                    // 120000 ms gives 100 * 30000 / 120000 = 25.
                    seekBar.setProgress(seekBar.getMax() * currentPosition / duration);
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    public Player(SeekBar seekBar, MyPlayerCallback callback) {
        this.seekBar = seekBar;
        this.callback = callback;
    }

    public void playUrl(String url) {
        // Releases the previous player and removes its pending ticks, so two players never run at
        // once.
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            stop();
            if (callback != null) callback.onCompletion();
        }
    }


    public void stop() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentPosition = 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (callback != null) callback.onPrepared();
        mp.start();
        handler.post(progress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progress);
        // Leaves currentPosition at the full duration, matching the bar set to its maximum.
        currentPosition = mp.getDuration();
        seekBar.setProgress(seekBar.getMax());
        if (callback != null) callback.onCompletion();
    }
}
