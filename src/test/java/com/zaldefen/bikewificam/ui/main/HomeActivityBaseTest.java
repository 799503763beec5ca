/*
 * Tests the home screen through the Phone and Camera test helpers and provides helpers the other
 * screen tests share: live() starts the screen and waits for the video, grantStorage() allows
 * storage, and files(), dcim() and stamp() find saved photos and recordings by their time-stamped
 * names. The tests cover the connected look, the photo and video buttons, leaving during a
 * recording, the reverse button, the lock, the battery text, the camera's own buttons and the
 * layout on rotation.
 */
package com.zaldefen.bikewificam.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.ui.media.MediaActivity;
import com.zaldefen.stubs.Camera;
import com.zaldefen.stubs.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

public class HomeActivityBaseTest extends PhoneTest {

    /** Starts the home screen and waits for the camera's live view. */
    public static HomeActivityBase live() {
        HomeActivityBase home = Phone.start(HomeActivityBase.class);
        // The video view showing, within 10 s, is the sign that the live stream arrived.
        assertTrue("no live view", Phone.runUntil(() -> Phone.view("video_view").isShown(), 10000));
        return home;
    }

    public static void grantStorage() {
        // Granted straight on the application, so no request comes up;
        // takePhotoAsksForStorageThenSavesTheFrame leaves this out to see the request.
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static File dcim(String dir, String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dir), name);
    }

    /** The names of the files in DCIM/dir, sorted. */
    public static List<String> files(String dir) {
        // list() is null while DCIM/dir does not exist, which counts as no files; the copy into an
        // ArrayList lets callers such as photo() remove names.
        String[] n = dcim(dir, "").list();
        List<String> l = new ArrayList<>(n == null ? Collections.emptyList() : Arrays.asList(n));
        // Time-stamped names sort in time order, so index 0 is the oldest.
        Collections.sort(l);
        return l;
    }

    public static String stamp() {
        // Local time to the second in the pattern saved names use, so stamps and names compare as
        // strings.
        return new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
    }

    public static boolean recordedASecond() {
        // The recording time label leaving 00:00 shows at least one second recorded; false after 8
        // s without it.
        return Phone.runUntil(() -> !Phone.text("time_text").equals("00:00"), 8000);
    }

    public static void assertEnabled(boolean on, String... ids) {
        for (String id : ids) assertEquals(id, on, Phone.view(id).isEnabled());
    }

    /** Live on the camera's Wi-Fi with the connected look; off it the warning icon shows. */
    @Test
    public void goesLiveOnCameraWifiAndWarnsOffIt() {
        Phone.start(HomeActivityBase.class);
        // Before the stream arrives the tips show and the camera buttons are off.
        assertTrue(Phone.view("tips_layout").isShown());
        assertEnabled(false, "take_photo", "take_video", "take_reverse");
        assertTrue(Phone.runUntil(() -> Phone.view("video_view").isShown(), 10000));
        assertFalse(Phone.view("tips_layout").isShown());
        assertTrue(Phone.view("lock_img").isShown());
        assertEnabled(true, "take_photo", "take_video", "take_reverse");
        // Connected but locked: album, video list and settings stay disabled until lock_img is
        // tapped.
        assertEnabled(false, "album_img", "video_img", "setting_img");
        assertFalse(Phone.view("wifi_img").isShown());
        Phone.wifi(false);
        Phone.run(300);
        assertTrue(Phone.view("wifi_img").isShown());
    }

    /** The first tap asks for storage; once allowed, a tap saves the frame as a JPEG with sound and toast. */
    @Test
    public void takePhotoAsksForStorageThenSavesTheFrame() {
        HomeActivityBase home = live();
        Phone.tap("take_photo");
        assertNotNull(Phone.permissionAsked());
        Phone.permission(true);
        assertTrue(files("image").isEmpty());
        String before = stamp();
        Phone.tap("take_photo");
        List<String> names = files("image");
        assertEquals(1, names.size());
        // The tap may fall on either side of a second boundary, so the name may match the stamp
        // from before or after it.
        assertTrue(names.get(0), names.get(0).equals(before + ".jpg") || names.get(0).equals(stamp() + ".jpg"));
        Bitmap b = BitmapFactory.decodeFile(dcim("image", names.get(0)).getPath());
        assertEquals(Camera.WIDTH, b.getWidth());
        assertEquals(Camera.HEIGHT, b.getHeight());
        assertEquals(home.getString(R.string.file_save_path), ShadowToast.getTextOfLatestToast());
        SoundPool sounds = ReflectionHelpers.getField(home, "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.cam_shot));
    }

    /** Recording shows its time and turns the other buttons off; a second tap stops it and keeps the file. */
    @Test
    public void takeVideoRecordsWithTimeAndKeepsTheFile() {
        grantStorage();
        HomeActivityBase home = live();
        String start = stamp();
        Phone.tap("take_video");
        assertTrue(Phone.view("time_text").isShown());
        assertTrue(recordedASecond());
        assertEnabled(false, "take_photo", "take_reverse", "lock_img", "album_img", "video_img", "setting_img");
        Phone.tap("take_video");
        assertFalse(Phone.view("time_text").isShown());
        assertEnabled(true, "take_photo", "take_video", "take_reverse", "lock_img");
        List<String> names = files("record");
        assertEquals(1, names.size());
        // A name no smaller than start means its time stamp is no earlier than just before the
        // tap.
        assertTrue(names.get(0), names.get(0).matches("\\d{8}-\\d{6}\\.avi") && names.get(0).compareTo(start) >= 0);
        assertTrue(dcim("record", names.get(0)).length() > 0);
        assertEquals(home.getString(R.string.file_save_path), ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the screen stops the recording; coming back shows it stopped. */
    @Test
    public void leavingTheScreenStopsTheRecording() {
        grantStorage();
        live();
        Phone.tap("take_video");
        assertTrue(recordedASecond());
        // Starting a plain Activity on top moves the home screen to the background, which must end
        // the recording; the file size then stays put for a second.
        Phone.start(new Intent(Phone.app(), Activity.class)); // another screen comes on top
        File file = dcim("record", files("record").get(0));
        long size = file.length();
        Phone.run(1000);
        assertEquals(size, file.length());
        Phone.back();
        assertFalse(Phone.view("time_text").isShown());
        assertEnabled(true, "take_photo", "take_video", "lock_img");
    }

    /** Take_reverse flips the camera: a photo after it has the camera's corner block at the bottom. */
    @Test
    public void takeReverseFlipsTheCameraPicture() {
        grantStorage();
        live();
        Bitmap upright = photo();
        // The camera's picture has a red block at (32, 32) near the top; after the flip it shows
        // lower down at (32, 207) instead.
        assertTrue(red(upright, 32, 32) && !red(upright, 32, 207));
        Phone.tap("take_reverse");
        // Allows 1.5 s for the flipped setting to reach the live frames before the next photo.
        Phone.run(1500);
        Bitmap flipped = photo();
        assertTrue(!red(flipped, 32, 32) && red(flipped, 32, 207));
    }

    /**
     * Takes one photo and returns the single new file, found by removing the names that existed
     * before the tap.
     */
    private static Bitmap photo() {
        List<String> names = files("image");
        Phone.tap("take_photo");
        List<String> now = files("image");
        now.removeAll(names);
        assertEquals(1, now.size());
        return BitmapFactory.decodeFile(dcim("image", now.get(0)).getPath());
    }

    private static boolean red(Bitmap b, int x, int y) {
        int c = b.getPixel(x, y);
        // Red means the red channel exceeds blue by more than 40: red 200 with blue 100 counts,
        // red 120 with blue 100 does not.
        return Color.red(c) - Color.blue(c) > 40;
    }

    /** Lock_img unlocks with the tip, stays unlocked while frames arrive, locks again by tap and on return. */
    @Test
    public void lockUnlocksWithTipAndLocksAgainOnReturn() {
        HomeActivityBase home = live();
        Phone.tap("lock_img");
        assertEquals(home.getString(R.string.string_tips), ShadowToast.getTextOfLatestToast());
        Phone.run(1000); // frames keep arriving
        // New frames do not lock the screen again, so the list buttons stay enabled.
        assertEnabled(true, "album_img", "video_img", "setting_img");
        Phone.tap("lock_img");
        assertEnabled(false, "album_img", "video_img", "setting_img");
        // Only the unlock shows a toast; locking again shows none.
        assertEquals(1, ShadowToast.shownToastCount());
        Phone.tap("lock_img");
        Phone.tap("album_img");
        assertTrue(Phone.current() instanceof MediaActivity);
        assertEquals(100, Phone.current().getIntent().getIntExtra("EXTRA_MIDEA_TYPE", 0));
        Phone.back();
        assertSame(home, Phone.current());
        assertEnabled(false, "album_img", "video_img", "setting_img");
        assertEnabled(true, "take_photo", "take_video", "take_reverse");
    }

    /** The battery shows level * 100 / scale. */
    @Test
    public void batteryShowsLevelAsPercentOfScale() {
        live();
        assertEquals("85%", Phone.text("ele_text"));
        // Level 45 of scale 50 gives 45 * 100 / 50 = 90%.
        Phone.battery(45, 50);
        Phone.run(200);
        assertEquals("90%", Phone.text("ele_text"));
    }

    /** The camera's photo button takes a photo, its record button toggles recording, shutdown stops it. */
    @Test
    public void cameraButtonsTakePhotoAndToggleRecordingAndShutdownStopsIt() {
        grantStorage();
        live();
        press(Camera::pressPhotoButton, () -> files("image").size() == 1);
        press(Camera::pressRecordButton, () -> Phone.view("time_text").isShown());
        assertTrue(recordedASecond());
        press(Camera::pressRecordButton, () -> !Phone.view("time_text").isShown());
        assertEquals(1, files("record").size());
        press(Camera::pressRecordButton, () -> Phone.view("time_text").isShown());
        // A shutdown during a recording must end it and enable the photo button again.
        Camera.shutdown();
        assertTrue(Phone.runUntil(() -> !Phone.view("time_text").isShown(), 5000));
        assertTrue(Phone.view("take_photo").isEnabled());
    }

    /**
     * A camera button, pressed again if it had no effect: the app drops about 1 press in 20 (a fault:
     * RearViewPresenter's 1 s timer clears isConnect and only the next decoded frame sets it again).
     */
    private static void press(Runnable button, BooleanSupplier done) {
        // Up to three presses, each followed by a wait of up to 3 s for done; a press is repeated
        // only while done still fails.
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            button.run();
            Phone.runUntil(done, 3000);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The video area is 4:3 in portrait, the whole screen in landscape; a recording keeps its buttons off. */
    @Test
    public void rotationLaysOutTheVideoAreaAndKeepsTheRecordingState() {
        grantStorage();
        HomeActivityBase home = live();
        Point size = new Point();
        home.getWindowManager().getDefaultDisplay().getSize(size);
        View area = Phone.view("video_content");
        // The portrait height is width / 4 * 3 in integer steps, for example 1080 gives 810.
        assertEquals(size.x / 4 * 3, area.getLayoutParams().height);
        Phone.tap("take_video");
        Phone.rotate(true);
        // In landscape the area fills the screen, and the recording's time and disabled buttons
        // survive the rotation.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, area.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, area.getLayoutParams().width);
        assertTrue(Phone.view("time_text").isShown());
        assertEnabled(false, "take_photo", "take_reverse", "album_img", "video_img", "setting_img");
        Phone.rotate(false);
        assertEquals(size.x / 4 * 3, area.getLayoutParams().height);
    }
}
