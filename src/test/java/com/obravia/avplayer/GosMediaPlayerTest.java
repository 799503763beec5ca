/*
 * Exercises GosMediaPlayer with 16x8 video frames: live decoding and capture, recording, playback
 * of a recorded file and the H.264 file calls. player() builds each player with callbacks that log
 * decoded frames into decoded and recorder or playback events into rec, and the tests wait on
 * those lists with Phone.runUntil. The playback and H.264 tests first record a short file through
 * record() and then open it in a second player.
 */
package com.obravia.avplayer;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.obravia.avplayer.contact.BufferCacheType;
import com.obravia.avplayer.contact.DecType;
import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.util.RecoderVideoFrameHeader;
import com.zaldefen.stubs.CameraFrame;
import com.zaldefen.stubs.Phone;

import org.junit.Test;

import java.io.File;
import java.util.*;

/** The player as RearViewPresenter (live, capture, record) and VideoPlayActivityCM (playback) use it. */
public class GosMediaPlayerTest extends PhoneTest {
    /** Decoded frames: type, first byte, width, height, length. */
    private final List<String> decoded = Collections.synchronizedList(new ArrayList<>());
    /**
     * Recorder and playback events as "type value", for example "AVRecRetTime 1" once the first
     * second is recorded.
     */
    private final List<String> rec = new ArrayList<>();
    /**
     * Turns true, and stays true, once a recorder callback runs on a thread that is not the main
     * looper's; the tests assert that it never does.
     */
    private boolean offMain;

    private GosMediaPlayer player() {
        GosMediaPlayer p = new GosMediaPlayer();
        // A port is taken before any other setting; after releasePort, openPlayRec returns -1, as
        // the playback test shows.
        p.getPort();
        p.setDecodeType(DecType.YUV420);
        p.setBufferSize(BufferCacheType.StreamCache, 25, 60 * 1024);
        p.setOnDecCallBack((type, data, size, w, h, rate, ch, flag, no, ai) ->
                decoded.add(type + " " + data[0] + " " + w + "x" + h + " " + size));
        p.setOnRecCallBack((type, data, flag) -> {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            rec.add(type + " " + data);
        });
        return p;
    }

    /** A payload behind the app's frame header, as RearViewPresenter.putFrame builds it. */
    private static byte[] frame(boolean video, byte[] payload) {
        // copyOf cuts or zero-pads the header to 32 bytes and makes room for the payload behind
        // it.
        byte[] b = Arrays.copyOf(RecoderVideoFrameHeader.parse(video ? 15 : 8000, payload.length, video, true, 0), 32 + payload.length);
        System.arraycopy(payload, 0, b, 32, payload.length);
        return b;
    }

    /**
     * Feeds one video frame whose 16*8*3/2 = 192 YUV bytes all hold luma, so it decodes as "YUV420
     * luma 16x8 192"; putFrame's result is returned so record() can stop when it goes negative.
     */
    private static long put(GosMediaPlayer p, int luma) {
        byte[] yuv = new byte[16 * 8 * 3 / 2];
        Arrays.fill(yuv, (byte) luma);
        byte[] f = frame(true, CameraFrame.encode(16, 8, yuv));
        return p.putFrame(f, f.length, 1);
    }

    /**
     * Records into the cache's rec.avi, feeding frames with luma 0, 1, 2 and so on until the
     * recorder reports the given second or a frame is refused, for at most 10 s.
     */
    private File record(GosMediaPlayer p, int seconds) {
        File f = new File(Phone.app().getCacheDir(), "rec.avi");
        p.start(100);
        p.startRecord(f.getPath(), 101);
        int[] n = {0};
        assertTrue(Phone.runUntil(() -> put(p, n[0]++) < 0 || rec.contains("AVRecRetTime " + seconds), 10000));
        p.stopRecord();
        assertFalse(offMain);
        return f;
    }

    @Test
    public void liveDecodeAndCapture() {
        GosMediaPlayer p = player();
        p.start(100);
        assertEquals(0, put(p, 77));
        byte[] pcm = frame(false, new byte[] {5, 6, 7, 8});
        assertEquals(0, p.putFrame(pcm, pcm.length, 1));
        assertTrue(Phone.runUntil(() -> decoded.size() == 2, 5000));
        assertEquals(Arrays.asList("YUV420 77 16x8 192", "AUDIO 5 0x0 4"), decoded);
        File jpg = new File(Phone.app().getCacheDir(), "shot.jpg");
        p.capture(jpg.getPath());
        Bitmap b = BitmapFactory.decodeFile(jpg.getPath());
        assertEquals("16x8", b.getWidth() + "x" + b.getHeight());
    }

    /**
     * Two recorded seconds give one time report each; a frame put after stopRecord must not grow a
     * file that already holds over 1000 bytes.
     */
    @Test
    public void recordReportsEachSecond() {
        GosMediaPlayer p = player();
        File f = record(p, 2);
        assertEquals(Arrays.asList("AVRecRetTime 1", "AVRecRetTime 2"), rec);
        assertEquals(2, p.getRecTime());
        long len = f.length();
        put(p, 1);
        assertTrue("stopped", len > 1000 && len == f.length());
    }

    @Test
    public void recordedFilePlayback() {
        String path = record(player(), 2).getPath();
        rec.clear();
        decoded.clear();
        GosMediaPlayer p = player();
        assertEquals("length", 2, p.openPlayRec(path, 102));
        p.start(100);
        assertTrue(Phone.runUntil(() -> rec.contains("AVRetPlayRecTime 1"), 5000));
        p.pausePlayRec(true);
        Phone.run(200);
        int n = rec.size();
        Phone.run(800);
        assertEquals("paused", n, rec.size());
        decoded.clear();
        p.seekPlayRec(0, path);
        assertTrue(Phone.runUntil(() -> decoded.size() > 0, 5000));
        // The first 13 characters hold type, first byte and size; the first frame record() fed had
        // luma 0.
        assertEquals("the first picture", "YUV420 0 16x8", decoded.get(0).substring(0, 13));
        p.setPlayRecSpeed(2);
        assertEquals(2, p.getPlayRecSpeed());
        p.pausePlayRec(false);
        assertTrue(Phone.runUntil(() -> rec.contains("AVRetPlayRecFinish 2"), 5000));
        // Compares only what followed the last report of 0, which the seek started.
        assertEquals(Arrays.asList("AVRetPlayRecTime 0", "AVRetPlayRecTime 1", "AVRetPlayRecTime 2", "AVRetPlayRecFinish 2"),
                rec.subList(rec.lastIndexOf("AVRetPlayRecTime 0"), rec.size()));
        assertEquals(2, p.openPlayRec(path, 110));
        p.start(100);
        // A report of 0 after the finish shows that the reopened file plays again from its start.
        assertTrue(Phone.runUntil(() -> rec.lastIndexOf("AVRetPlayRecTime 0") > rec.indexOf("AVRetPlayRecFinish 2"), 5000));
        p.closePlayRec();
        n = rec.size();
        Phone.run(1500);
        assertEquals("closed", n, rec.size());
        p.releasePort();
        assertEquals("no port, no call", -1, p.openPlayRec(path, 110));
        assertFalse(offMain);
    }

    /**
     * addDevH264 refuses a missing file; startDecH264 plays the file to exactly one finish event,
     * and stopDecH264 ends the decoding that addDevH264 started with the real path.
     */
    @Test
    public void h264FileCalls() {
        String path = record(player(), 1).getPath();
        rec.clear();
        GosMediaPlayer p = player();
        assertFalse(p.addDevH264(path + ".missing"));
        p.setH264FileRecParam(false, null, 0, 0);
        decoded.clear();
        p.startDecH264(path, false, 0);
        assertTrue(Phone.runUntil(() -> rec.contains("AVRetPlayRecFinish 1"), 5000));
        assertTrue(decoded.size() > 10);
        decoded.clear();
        assertTrue(p.addDevH264(path));
        assertTrue(Phone.runUntil(() -> decoded.size() > 3, 5000));
        p.stopDecH264();
        Phone.run(100);
        int n = decoded.size();
        Phone.run(800);
        assertEquals("stopped", n, decoded.size());
        assertEquals(1, Collections.frequency(rec, "AVRetPlayRecFinish 1"));
    }
}
