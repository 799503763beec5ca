/*
 * Checks DateUtil.getTime's mm:ss and hh:mm:ss formatting and the layout of the 32-byte header
 * that RecoderVideoFrameHeader.parse builds. The header is read as eight little-endian ints and
 * compared slot by slot.
 */
package com.zaldefen.bikewificam.util;

import static org.junit.Assert.assertEquals;

import com.zaldefen.bikewificam.PhoneTest;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The recorded and played time's format, and the frame header the app puts before each frame for the player. */
public class DateUtilTest extends PhoneTest {

    @Test
    public void timeFormatting() {
        // Hours appear only from 3600 s on: 3725 s is 1 h 2 min 5 s, shown as 01:02:05, while 3599
        // s stays 59:59.
        long[] seconds = {0, 9, 10, 59, 60, 61, 599, 600, 3599, 3600, 3725, 35999, 36000};
        String[] shown = {"00:00", "00:09", "00:10", "00:59", "01:00", "01:01", "09:59", "10:00", "59:59", "01:00:00",
                "01:02:05", "09:59:59", "10:00:00"};
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(shown[i], DateUtil.getTime(seconds[i]));
        }
    }

    @Test
    public void frameHeaderLayout() {
        ByteBuffer key = header(25, 0x01020304, true, 0x0A0B0C0D), audio = header(8000, 320, false, 7);
        assertEquals(32, key.capacity());
        int[] at = {0, 4, 8, 12, 16, 20, 24, 28};
        // Per slot: a key frame gives 1 in the second int and any other frame gives 2. The third
        // int is 15 for both. The rate, the time and the length land in the fourth, fifth and
        // eighth ints, and all other ints are zero.
        int[][] want = {{0, 1, 15, 25, 0x0A0B0C0D, 0, 0, 0x01020304}, {0, 2, 15, 8000, 7, 0, 0, 320}};
        for (int i = 0; i < at.length; i++) {
            assertEquals("key frame at " + at[i], want[0][i], key.getInt(at[i]));
            assertEquals("other frame at " + at[i], want[1][i], audio.getInt(at[i]));
        }
    }

    private static ByteBuffer header(int fps, int len, boolean key, int time) {
        // The key flag is passed as the fifth argument and its negation as the fourth; the buffer
        // is read little-endian, matching the expected ints.
        return ByteBuffer.wrap(RecoderVideoFrameHeader.parse(fps, len, !key, key, time)).order(ByteOrder.LITTLE_ENDIAN);
    }
}
