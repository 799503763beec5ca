/*
 * Drives the video screen under Robolectric's ShadowMediaPlayer. A 10-second clip named v.mp4 is
 * registered in the recording directory, and the activity is started with that name. Playback
 * starts only once the TextureView reports a surface. The test then checks the total time, the
 * seek bar range and the play/pause icon, pauses and resumes, and seeks near the end to reach the
 * finish toast and the reset.
 */
package com.zaldefen.bikewificam.ui.media.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.stubs.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class VideoPlayActivityTest extends PhoneTest {

    /**
     * Returns the resource id that the play/pause button's current drawable was created from, so
     * the icon can be compared with R.drawable ids.
     */
    static int icon() {
        return shadowOf(((ImageButton) Phone.view("ibtn_play_pause")).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsWhenItsTextureViewGetsASurface() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getRecordDir() + File.separator + "v.mp4"),
                new MediaInfo(10_000, 0));
        // as on the phone, a new MediaPlayer reports no duration before it has a file
        DataSource none = DataSource.toDataSource("none");
        // A zero-length MediaInfo for a dummy source makes the duration read 0 until the clip
        // itself is set.
        ShadowMediaPlayer.addMediaInfo(none, new MediaInfo(0, 0));
        // Each MediaPlayer created gets the dummy source at once, so the first total-time label
        // reads 00:00.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(none));
        Phone.start(new Intent(Phone.app(), VideoPlayActivity.class).putExtra("EXTRA_SELECTED_NAME", "v.mp4"));
        Phone.run(100);
        assertEquals("00:00", Phone.text("tv_total_time"));
        TextureView view = (TextureView) Phone.view("surface_view");
        // Calls the listener directly, since Robolectric creates no surface; only after this do
        // the total time and the bar maximum become 10 s (10 000 ms).
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        SeekBar bar = (SeekBar) Phone.view("seek_bar");
        assertEquals("00:10", Phone.text("tv_total_time"));
        assertEquals(10_000, bar.getMax());
        assertEquals(R.drawable.slt_video_pause, icon());
        // Progress follows the Robolectric clock, so 00:01 appears after about one simulated
        // second.
        assertTrue(Phone.runUntil(() -> Phone.text("tv_play_time").equals("00:01"), 5000));

        Phone.tap("ibtn_play_pause");
        assertEquals(R.drawable.slt_video_play, icon());
        // Lets any update already queued run before the paused position is read; the following
        // 1000 ms must then leave the progress unchanged.
        Phone.run(300);
        int paused = bar.getProgress();
        Phone.run(1000);
        assertEquals(paused, bar.getProgress());
        Phone.tap("ibtn_play_pause");
        // Resuming must move the bar more than 200 ms past where it paused.
        assertTrue(Phone.runUntil(() -> bar.getProgress() > paused + 200, 5000));

        // Seeking to 9600 of 10 000 leaves 400 ms, well inside the 3 s wait; on completion the bar
        // returns to 0, a toast is shown and the icon goes back to play.
        Phone.seek("seek_bar", 9600);
        assertTrue(Phone.runUntil(() -> bar.getProgress() == 0, 3000));
        assertEquals("Playback finished", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.slt_video_play, icon());
    }
}
