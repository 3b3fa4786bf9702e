/*
 * Links a seek bar to the Player's media player: while the bar moves, its position is turned into
 * milliseconds and shown as minutes and seconds, and when the touch ends playback seeks to that
 * time.
 */
package com.jalrimex.base.audiorecoder;

import android.widget.SeekBar;
import android.widget.TextView;

class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
    Player player;
    int progress;
  private   TextView  tvPosition;

    public SeekBarChangeEvent(Player player,TextView  tvPosition) {
        this.player = player;
        this.tvPosition=tvPosition;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (player != null) {
            if (player.mediaPlayer != null) {
                // Scales the bar position to the track length, e.g. max 100, progress 25 and a
                // 200000 ms duration give 50000 ms, shown as "00:50".
                this.progress = progress * player.mediaPlayer.getDuration()
                        / seekBar.getMax();
                tvPosition.setText(TimeUtils.convertMilliSecondToMinute2(this.progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //设定指定的歌曲位置
        if (player.mediaPlayer != null) {
            // Seeks to the value stored by the last onProgressChanged, which stays 0 if the bar
            // never moved.
            player.mediaPlayer.seekTo(progress);
        }
    }
}
