/*
 * Drives the main camera screen through the Phone stub. It first checks the disconnected state
 * with Wi-Fi off, then, once the camera is found, the enabled capture buttons, the battery text
 * and the flip setting. Further tests cover the lock that gates the album, video and settings
 * buttons, and the photo and video files written to storage. The static live() helper starts the
 * screen and waits for take_photo to enable; most tests call it first, so that wait is the
 * precondition for any tap on a capture button.
 */
package com.zaldefen.bikewificam.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zaldefen.bikewificam.ui.RearActivityTest.files;
import static com.zaldefen.bikewificam.ui.main.HomeActivityBaseTest.assertEnabled;


import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.ui.media.MediaActivity;
import com.zaldefen.bikewificam.ui.setting.SettingActivity;
import com.zaldefen.bikewificam.viewmodel.MainVM;
import com.zaldefen.stubs.Camera;
import com.zaldefen.stubs.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** MainActivity with its view model MainVM bound through ActivityMainBinding. */
public class MainActivityTest extends PhoneTest {

    /**
     * Returns only once the camera connection has enabled take_photo; the assert fails the calling
     * test with "not connected" if that takes more than 10000 ms.
     */
    static void live() {
        Phone.start(MainActivity.class);
        assertTrue("not connected", Phone.runUntil(() -> Phone.view("take_photo").isEnabled(), 10000));
    }

    @Test
    public void findsTheCameraThenGoesLiveWithBatteryAndFlip() {
        // Wi-Fi starts off so the camera search finds nothing and the disconnected state can be
        // checked before the connected one.
        Phone.wifi(false);
        Phone.start(MainActivity.class);
        Phone.run(1500);
        // After 1500 ms with no camera, all three capture buttons stay disabled, the background
        // image shows and the lock image is hidden.
        assertEnabled(false, "take_photo", "take_video", "take_reverse");
        assertTrue(Phone.view("bg_imag").isShown());
        assertFalse(Phone.view("lock_img").isShown());
        // Turning Wi-Fi on lets the search find the camera, and take_photo becoming enabled marks
        // the connected state.
        Phone.wifi(true);
        assertTrue(Phone.runUntil(() -> Phone.view("take_photo").isEnabled(), 10000));
        assertEnabled(true, "take_video", "take_reverse");
        // While connected, the lock image shows and the album, video and settings buttons are
        // disabled until the lock is tapped.
        assertEnabled(false, "album_img", "video_img", "setting_img");
        assertFalse(Phone.view("bg_imag").isShown());
        assertTrue(Phone.view("lock_img").isShown());
        // The battery text starts at 85% and must change to 90% within 100 ms of Phone.battery
        // reporting new values.
        assertEquals("85%", Phone.text("ele_text"));
        Phone.battery(45, 50);
        Phone.run(100);
        assertEquals("90%", Phone.text("ele_text"));
        // Tapping take_reverse must set flip to true on the camera stub's static settings object,
        // which is read by reflection.
        Phone.tap("take_reverse");
        assertTrue(Phone.runUntil(() -> ReflectionHelpers.<Boolean>getField(
                ReflectionHelpers.getStaticField(Camera.class, "settings"), "flip"), 5000));
        // Setting the view model's connected flag directly drops the link without touching Wi-Fi,
        // and the two button groups swap their enabled states.
        MainVM vm = ReflectionHelpers.getField(Phone.current(), "mainVM");
        vm.connected.set(false); // the connection drops
        assertEnabled(false, "take_photo", "take_video", "take_reverse");
        assertEnabled(true, "album_img", "video_img", "setting_img");
    }

    /** Searches overlap (one a second, each 1.5 s): the video starts once, and leaving the screen ends it. */
    @Test
    public void overlappingSearchesStartTheVideoOnceAndLeavingEndsIt() {
        // Live decode threads are counted first, so the later checks compare against this baseline
        // and ignore threads from earlier tests.
        long before = decodeThreads();
        // The camera.search property makes each search last 1500 ms; clearing it in finally keeps
        // the default for later tests even if live() fails.
        System.setProperty("camera.search", "1500");
        try {
            live();
            Phone.run(2500); // the search that began before the camera was found ends too
        } finally {
            System.clearProperty("camera.search");
        }
        // Exactly one extra decode thread shows that the overlapping searches started the video
        // only once.
        assertEquals(before + 1, decodeThreads());
        // Going back must end that thread within 300 ms, returning the count to the baseline.
        Phone.back();
        Phone.run(300);
        assertEquals(before, decodeThreads());
    }

    /**
     * Counts threads whose class name ends in MainVM$DecodeThread and that are still alive, so
     * threads that have finished are not counted.
     */
    private static long decodeThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().endsWith("MainVM$DecodeThread")).count();
    }

    @Test
    public void lockTogglesWithTipAndUnlockedButtonsOpenTheirScreens() {
        live();
        // Unlocking shows the cycling toast and enables the three buttons; locking again disables
        // them with no second toast, so the toast count stays 1.
        Phone.tap("lock_img");
        assertEquals("Please do not use media playback while cycling", ShadowToast.getTextOfLatestToast());
        assertEnabled(true, "album_img", "video_img", "setting_img");
        Phone.tap("lock_img");
        assertEnabled(false, "album_img", "video_img", "setting_img");
        assertEquals("no tip when locking", 1, ShadowToast.shownToastCount());
        // Unlocked once more so the album, video and settings buttons can be tapped.
        Phone.tap("lock_img");
        for (String id : new String[] {"album_img", "video_img"}) {
            Phone.tap(id);
            assertTrue(Phone.current() instanceof MediaActivity);
            // album_img must pass type 100 and video_img type 101; the default 0 would mean the
            // extra was missing.
            assertEquals(id.equals("album_img") ? 100 : 101, Phone.current().getIntent().getIntExtra("EXTRA_MIDEA_TYPE", 0));
            Phone.back();
        }
        Phone.tap("setting_img");
        assertTrue(Phone.current() instanceof SettingActivity);
    }

    @Test
    public void photoAsksForStorageThenSavesAJpg() {
        live();
        Phone.run(1500); // the first frames (a tap before them is toasted as saved but writes nothing)
        Phone.tap("take_photo");
        // With no storage permission, the first tap only asks for it.
        assertNotNull(Phone.permissionAsked());
        Phone.permission(true);
        // Granting the permission writes nothing by itself; the image folder stays empty until the
        // second tap.
        assertEquals(0, files("image").length);
        Phone.tap("take_photo");
        File[] pics = files("image");
        assertEquals(1, pics.length);
        // The name must be eight digits, a dash, six digits and .jpg, and the file must not be
        // empty.
        assertTrue(pics[0].getName(), pics[0].getName().matches("\\d{8}-\\d{6}\\.jpg") && pics[0].length() > 0);
        assertEquals("File saved: " + pics[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordShowsTheRunningTimeAndKeepsAnMp4OfASecondOrMore() {
        // Storage is granted up front so the first record tap starts recording instead of asking
        // for permission.
        HomeActivityBaseTest.grantStorage();
        live();
        Phone.tap("take_video");
        assertEquals("00:00", Phone.text("time_text"));
        assertTrue(Phone.view("time_text").isShown());
        Phone.tap("take_video"); // stopped before a second: nothing kept
        assertFalse(Phone.view("time_text").isShown());
        // A recording stopped before one second leaves no file in the record folder.
        assertEquals(0, files("record").length);
        Phone.tap("take_video");
        // Waiting for 00:02 ensures the second recording passes the one-second minimum before it
        // is stopped.
        assertTrue(Phone.runUntil(() -> Phone.text("time_text").equals("00:02"), 10000));
        Phone.tap("take_video");
        assertFalse(Phone.view("time_text").isShown());
        // Stopping hides the timer and resets its text to 00:00 for the next recording.
        assertEquals("00:00", Phone.text("time_text"));
        File[] recs = files("record");
        assertEquals(1, recs.length);
        assertTrue(recs[0].getName(), recs[0].getName().matches("\\d{8}-\\d{6}\\.mp4") && recs[0].length() > 0);
        assertEquals("File saved: " + recs[0], ShadowToast.getTextOfLatestToast());
    }
}
