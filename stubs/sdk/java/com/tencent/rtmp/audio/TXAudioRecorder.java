// Stand-in for the Tencent RTMP SDK's microphone capture (com.tencent.rtmp.audio.TXAudioRecorder); served by no
// registry. A device: nothing is recorded; the recorder keeps its parameters and state.
package com.tencent.rtmp.audio;

public class TXAudioRecorder {
    private int sampleRate, channels, bits;
    private boolean recording;
    private boolean mute;

    public void setAudioParam(int sampleRate, int channels, int bits) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
    }

    public void start() {
        recording = true;
    }

    public void stop() {
        recording = false;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
