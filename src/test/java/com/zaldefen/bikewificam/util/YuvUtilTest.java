package com.zaldefen.bikewificam.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class YuvUtilTest {

    @Test
    public void flipAndTurnsMoveTheRowsAndColumnsOfEachPlane() {
        // a 4x4 frame whose bytes are their own index: Y 0..15, then two 2x2 chroma planes
        byte[] frame = new byte[24];
        // Each byte equals its index, so the output shows where every byte came from.
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) i;
        // upside down: each plane's rows in reverse order
        assertArrayEquals(new byte[] {12, 13, 14, 15, 8, 9, 10, 11, 4, 5, 6, 7, 0, 1, 2, 3, 18, 19, 16, 17, 22, 23, 20, 21},
                YuvUtil.reverseDataRear(frame, 4, 4));
        // turned: each plane's last column, top to bottom, becomes its first row
        byte[] turned = {3, 7, 11, 15, 2, 6, 10, 14, 1, 5, 9, 13, 0, 4, 8, 12, 17, 19, 16, 18, 21, 23, 20, 22};
        // The chroma planes start at 16 and 20. Each is 2x2 and is turned on its own, apart from
        // Y.
        assertArrayEquals(turned, YuvUtil.rotateYUV420Degree90(frame, 4, 4));
        assertArrayEquals(turned, YuvUtil.rotateYUV420Degree270(frame, 4, 4));
    }
}
