package com.obravia.avplayer.contact;

/**
 * Kind of buffer that GosMediaPlayer.setBufferSize sizes; the value must match the integer the
 * native player expects.
 */
public enum BufferCacheType {
    // buffer of the live stream
    StreamCache(0),
    ;

    private int value;

    private BufferCacheType(int value) {
        // Explicit values keep the sent integer independent of declaration order.
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
