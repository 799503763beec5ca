package com.obravia.avplayer.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays 16-bit PCM, such as the player's decoded audio, through an AudioTrack in streaming mode.
 * write may run on the decoder's thread while play, stop and release run on another.
 */
public class GosAudioTrack {

    private static final String TAG = "GosAudioTrack";

    /** Used when the given sample rate is outside what AudioTrack accepts on every Android version. */
    private static final int DEFAULT_SAMPLE_RATE = 8000;

    private final AudioTrack audioTrack;

    private volatile boolean isReleased = false;

    /**
     * @param sampleRate samples per second per channel
     * @param channels   2 for interleaved stereo; 0 (the default) or any other value for mono
     * @param bufferSize size in bytes of the track's buffer; 0 or less uses the smallest buffer
     *                   the phone allows for this format
     */
    @SuppressWarnings("deprecation") // AudioTrack.Builder needs API 23; the app runs from API 16
    public GosAudioTrack(int sampleRate, int channels, int bufferSize) {
        if (sampleRate < 4000 || sampleRate > 48000) {
            Log.w(TAG, "unsupported sample rate " + sampleRate + ", using " + DEFAULT_SAMPLE_RATE);
            sampleRate = DEFAULT_SAMPLE_RATE;
        }
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        if (bufferSize <= 0) {
            bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                // The phone could not tell a minimum: take 200 ms of audio.
                bufferSize = sampleRate * (channels == 2 ? 2 : 1) * 2 / 5;
            }
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    private boolean isUsable() {
        return !isReleased && audioTrack.getState() == AudioTrack.STATE_INITIALIZED;
    }

    public synchronized void play() {
        if (isUsable() && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.play();
        }
    }

    /**
     * Queues the first len bytes of data; blocks until they fit in the track's buffer. Returns
     * the number of bytes written, or a negative AudioTrack error code (also after release).
     */
    public int write(byte[] data, int len) {
        if (data == null || !isUsable()) {
            return AudioTrack.ERROR_INVALID_OPERATION;
        }
        return audioTrack.write(data, 0, Math.max(0, Math.min(len, data.length)));
    }

    public synchronized void stop() {
        if (isUsable() && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            audioTrack.stop();
        }
    }

    /**
     * Frees the track; every later call does nothing.
     */
    public synchronized void release() {
        if (!isReleased) {
            isReleased = true;
            audioTrack.release();
        }
    }
}
