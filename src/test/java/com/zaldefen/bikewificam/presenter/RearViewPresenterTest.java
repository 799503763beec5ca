/*
 * Checks RearViewPresenter through the home screen: the names of photos taken within one second,
 * that pausing and restarting video leaves the number of Timer threads unchanged, that leaving the
 * screen releases the player's port, and how recording handles a stop before one second and the
 * 15-minute mark. Live-view and file helpers come from HomeActivityBaseTest.
 */
package com.zaldefen.bikewificam.presenter;

import static com.zaldefen.bikewificam.ui.main.HomeActivityBaseTest.files;
import static com.zaldefen.bikewificam.ui.main.HomeActivityBaseTest.grantStorage;
import static com.zaldefen.bikewificam.ui.main.HomeActivityBaseTest.live;
import static com.zaldefen.bikewificam.ui.main.HomeActivityBaseTest.recordedASecond;
import static com.zaldefen.bikewificam.ui.main.HomeActivityBaseTest.stamp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obravia.avplayer.GosMediaPlayer;
import com.obravia.avplayer.contact.RecEventType;
import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.ui.main.HomeActivityBase;
import com.zaldefen.stubs.Phone;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class RearViewPresenterTest extends PhoneTest {

    /** Two captures in one second: the second gets _1; the count starts again in the next second. */
    @Test
    public void capturesInOneSecondAreNumberedAndTheCountRestarts() {
        grantStorage();
        live();
        List<String> expected = new ArrayList<>();
        for (int second = 0; second < 2; second++) {
            String last = stamp();
            // Starting right after the stamp changes leaves both taps nearly a full second to
            // share one stamp.
            assertTrue(Phone.runUntil(() -> !stamp().equals(last), 1500)); // a second begins
            String stamp = stamp();
            Phone.tap("take_photo");
            Phone.tap("take_photo");
            expected.add(stamp + ".jpg");
            expected.add(stamp + "_1.jpg");
        }
        assertEquals(expected, files("image"));
    }

    /** Video paused and started again keeps one timer running; leaving Home frees the player. */
    @Test
    public void pauseAndStartKeepOneTimerAndLeavingFreesThePlayer() {
        HomeActivityBase home = live();
        RearViewPresenter presenter = ReflectionHelpers.getField(home, "mRearViewPresenter");
        long timers = timers();
        presenter.pauseVideo();
        presenter.startVideo();
        Phone.run(300);
        assertEquals(timers, timers());
        GosMediaPlayer player = ReflectionHelpers.getField(presenter, "mediaPlayer");
        Phone.back();
        assertTrue(home.isDestroyed());
        // A port of -1 is what a released player holds.
        assertEquals(-1L, (long) ReflectionHelpers.getField(player, "port"));
    }

    /**
     * Counts live threads named Timer-, the name java.util.Timer gives its threads by default; a
     * second running timer would raise the count.
     */
    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    /** A recording stopped before its first second is deleted; at 15:00 the file is closed and a new one started. */
    @Test
    public void shortRecordingIsDeletedAndFifteenMinutesStartANewFile() {
        grantStorage();
        HomeActivityBase home = live();
        // A start and stop before the first second leave no file behind.
        Phone.tap("take_video");
        Phone.tap("take_video");
        assertTrue(files("record").isEmpty());
        Phone.tap("take_video");
        assertTrue(recordedASecond());
        String first = files("record").get(0);
        RearViewPresenter presenter = ReflectionHelpers.getField(home, "mRearViewPresenter");
        presenter.recCallBack(RecEventType.AVRecRetTime, 15 * 60, 0); // the player reports 15:00
        Phone.run(100);
        List<String> names = files("record");
        // The finished file stays and sorts first by its earlier name, while a second file is
        // being recorded with the time shown and the photo button off.
        assertEquals(2, names.size());
        assertEquals(first, names.get(0));
        assertTrue(Phone.view("time_text").isShown());
        assertFalse(Phone.view("take_photo").isEnabled());
    }
}
