/*
 * Stand-in shared by the camera and player stand-ins (stubs/): the picture format of the simulated
 * camera's video frames. Not the real camera's format: the real camera sends H.264, which no
 * stand-in here encodes or decodes.
 *
 * A video frame's payload: the magic "CAMV", width and height (little-endian ints), then the
 * picture as YUV420 planar (I420: Y, then U, then V, each chroma plane a quarter of Y).
 * Audio frames carry 16-bit little-endian mono PCM and no magic.
 */
package com.zaldefen.stubs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class CameraFrame {
    public static final int HEADER = 12;

    private CameraFrame() {
    }

    public static byte[] encode(int width, int height, byte[] yuv) {
        ByteBuffer b = ByteBuffer.allocate(HEADER + yuv.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'C').put((byte) 'A').put((byte) 'M').put((byte) 'V').putInt(width).putInt(height).put(yuv);
        return b.array();
    }

    /** True when the payload starting at off is a video frame of this format. */
    public static boolean isVideo(byte[] data, int off, int len) {
        return len >= HEADER && data[off] == 'C' && data[off + 1] == 'A' && data[off + 2] == 'M' && data[off + 3] == 'V';
    }

    public static int width(byte[] data, int off) {
        return ByteBuffer.wrap(data, off + 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static int height(byte[] data, int off) {
        return ByteBuffer.wrap(data, off + 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** The I420 picture of the video frame at off. */
    public static byte[] yuv(byte[] data, int off) {
        int size = width(data, off) * height(data, off) * 3 / 2;
        byte[] yuv = new byte[size];
        System.arraycopy(data, off + HEADER, yuv, 0, size);
        return yuv;
    }
}
