/*
 * Callback a player uses to report preparation and playback end.
 */
package com.jalrimex.base.audiorecoder;

public interface MyPlayerCallback {
    // 准备结束
    void onPrepared();
    // 播放完毕回调
    void onCompletion();
}
