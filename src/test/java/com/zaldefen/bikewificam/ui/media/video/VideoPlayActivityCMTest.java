/*
 * Tests the recording player on a 3000 ms recording from MediaFiles, which puts in one frame every
 * 100 ms. It covers the total time and a seek bar counted in seconds, pausing, capturing to the
 * picture folder, and the return to the start at the end. It also checks that nothing plays while
 * another screen is on top, and that playback starts again from the beginning on return. icon()
 * from VideoPlayActivityTest reads the play/pause drawable.
 */
package com.zaldefen.bikewificam.ui.media.video;

import static org.junit.Assert.*;
import static com.zaldefen.bikewificam.ui.media.video.VideoPlayActivityTest.icon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.ui.media.MediaFiles;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.stubs.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class VideoPlayActivityCMTest extends PhoneTest {

    @Test
    public void playsPausesSeeksCapturesAndRestartsAtTheEnd() {
        MediaFiles.recording("r.avi", 3000);
        Phone.start(new Intent(Phone.app(), VideoPlayActivityCM.class).putExtra("EXTRA_SELECTED_NAME", "r.avi"));
        SeekBar bar = (SeekBar) Phone.view("seek_bar");
        assertEquals("r.avi", Phone.text("tv_file_name"));
        // A 3000 ms recording shows 00:03 and a seek bar maximum of 3, one step per second.
        assertEquals("00:03", Phone.text("tv_total_time"));
        assertEquals(3, bar.getMax());

        // Seeking to 1 shows 00:01, and the pause icon shows that playback goes on.
        Phone.seek("seek_bar", 1);
        assertEquals("00:01", Phone.text("tv_play_time"));
        assertEquals(R.drawable.slt_video_pause, icon());
        Phone.tap("ibtn_play_pause");
        assertEquals(R.drawable.slt_video_play, icon());
        // Progress is read once paused and must not move during the next 1500 ms.
        int paused = bar.getProgress();
        Phone.run(1500);
        assertEquals(paused, bar.getProgress());

        File pics = new File(FileUtils.getPicDir());
        // Two quick captures must give two files; the name pattern allows an _1 suffix for a
        // capture with the same time stamp.
        Phone.tap("ibtn_capture");
        Phone.tap("ibtn_capture");
        String[] names = pics.list();
        assertEquals(2, names.length);
        File pic = new File(pics, names[0]);
        assertTrue(names[0], names[0].matches("\\d{8}-\\d{6}(_1)?\\.jpg"));
        // A width of 64 matches the frames MediaFiles encodes, so the saved picture is a decoded
        // frame.
        assertEquals(64, BitmapFactory.decodeFile(pic.getPath()).getWidth());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File saved: " + pics));

        Phone.tap("ibtn_play_pause");
        assertEquals(R.drawable.slt_video_pause, icon());
        assertTrue(Phone.runUntil(() -> bar.getProgress() > paused, 5000));
        Phone.seek("seek_bar", 0); // the player goes back: 1 comes again
        assertTrue(Phone.runUntil(() -> bar.getProgress() == 1, 3000));
        // the end puts the player back to the start, paused
        assertTrue(Phone.runUntil(() -> bar.getProgress() == 0, 5000));
        assertEquals("00:00", Phone.text("tv_play_time"));
        assertEquals(R.drawable.slt_video_play, icon());
        // Progress stays at 0 for 1200 ms, so the player waits paused at the start.
        Phone.run(1200);
        assertEquals(0, bar.getProgress());
        Phone.tap("ibtn_play_pause");
        assertTrue(Phone.runUntil(() -> bar.getProgress() >= 1, 5000));

        // With an empty Activity on top, progress must not move for 1500 ms.
        Phone.start(new Intent(Phone.app(), Activity.class)); // another screen on top: nothing plays
        int away = bar.getProgress();
        Phone.run(1500);
        assertEquals(away, bar.getProgress());
        Phone.back(); // back: the recording plays from the start, and the button pauses it
        assertEquals(R.drawable.slt_video_pause, icon());
        assertTrue(Phone.runUntil(() -> bar.getProgress() == 1, 3000));
        Phone.tap("ibtn_play_pause");
        assertEquals(R.drawable.slt_video_play, icon());

        // a drag on the player's view: it takes the down, so the moves come to it too
        assertTrue(Phone.view("surface_view").onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        // Back from the player finishes it, leaving no current activity.
        Phone.back();
        assertNull(Phone.current());
    }
}
