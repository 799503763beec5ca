package com.zaldefen.bikewificam.ui.media;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obravia.avplayer.GosMediaPlayer;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.util.RecoderVideoFrameHeader;
import com.zaldefen.stubs.CameraFrame;
import com.zaldefen.stubs.Phone;

import java.io.File;
import java.util.Arrays;

/** Pictures and recordings made as the app makes them: camera frames put to the player, which captures or records. */
public final class MediaFiles {
    private MediaFiles() {
    }

    /** A camera frame of one grey shade behind the header the app puts before each frame. */
    private static byte[] frame(int shade) {
        int w = 64, h = 48;
        byte[] yuv = new byte[w * h * 3 / 2];
        Arrays.fill(yuv, 0, w * h, (byte) shade);
        Arrays.fill(yuv, w * h, yuv.length, (byte) 128);
        byte[] f = CameraFrame.encode(w, h, yuv);
        byte[] head = RecoderVideoFrameHeader.parse(15, f.length, true, true, 0);
        byte[] all = Arrays.copyOf(head, head.length + f.length);
        System.arraycopy(f, 0, all, head.length, f.length);
        return all;
    }

    /** A picture the player captured into DCIM/image, last modified at this time. */
    public static File picture(String name, long modified) {
        GosMediaPlayer p = new GosMediaPlayer();
        p.getPort();
        p.start(0);
        byte[] f = frame(120);
        p.putFrame(f, f.length, 1);
        File file = new File(FileUtils.getPicDir(), name);
        p.capture(file.getPath());
        p.releasePort();
        file.setLastModified(modified);
        return file;
    }

    /** A recording of about ms the player made into DCIM/record, a frame each 100 ms. */
    public static File recording(String name, long ms) {
        GosMediaPlayer p = new GosMediaPlayer();
        p.getPort();
        File file = new File(FileUtils.getRecordDir(), name);
        p.startRecord(file.getPath(), 101);
        for (int i = 0; i <= ms / 100; i++) {
            byte[] f = frame(40 + i % 200);
            p.putFrame(f, f.length, 1);
            Phone.run(100);
        }
        p.stopRecord();
        p.releasePort();
        return file;
    }

    /** Opens the list screen with these extras and waits until it shows rows items. */
    public static ListView open(Class<? extends Activity> screen, Intent extras, int rows) {
        Phone.start(extras.setClass(Phone.app(), screen));
        ListView lv = (ListView) Phone.view("lv_media");
        assertTrue(Phone.runUntil(() -> lv.getChildCount() == rows, 5000));
        return lv;
    }

    /** Taps item i of the list on screen. */
    public static void pick(int i) {
        Phone.pick(i, null, false);
        Phone.run(300);
    }
}
