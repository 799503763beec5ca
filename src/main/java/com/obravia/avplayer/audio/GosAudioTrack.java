package com.obravia.avplayer.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays 16-bit PCM, such as the player's decoded audio, through an AudioTrack in streaming mode.
 */
public class GosAudioTrack {

    private final AudioTrack audioTrack;

    /**
     * @param sampleRate samples per second per channel
     * @param channels   2 for interleaved stereo; 0 (the default) or any other value for mono
     * @param bufferSize size in bytes of the track's buffer; 0 uses the smallest buffer the phone
     *                   allows for this format
     */
    @SuppressWarnings("deprecation") // AudioTrack.Builder needs API 23; the app runs from API 16
    public GosAudioTrack(int sampleRate, int channels, int bufferSize) {
        // Every value but 2 gives mono. The bytes passed to write must then be single-channel
        // 16-bit samples.
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        if (bufferSize == 0) {
            bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    public void play() {
        audioTrack.play();
    }

    /** Queues the first len bytes of data and returns the bytes written or an AudioTrack error. */
    public int write(byte[] data, int len) {
        // len is in bytes and should be whole samples: even for mono, a multiple of 4 for stereo.
        // In streaming mode the call blocks until the data fits the buffer.
        return audioTrack.write(data, 0, len);
    }

    public void stop() {
        audioTrack.stop();
    }

    public void release() {
        // A released track cannot play again; make a new GosAudioTrack.
        audioTrack.release();
    }
}
