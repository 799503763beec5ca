/*
 * Drives RearActivity through the Phone and Camera test helpers: capture and recording with their
 * saved files and toasts, opening the media lists and settings, covering the video off the
 * camera's Wi-Fi, the camera's hose events, mirroring and rotation, and touch gestures. live()
 * waits for the cover to go before a test acts, and press() repeats a tap until its effect shows.
 * Saved files are read from DCIM/image and DCIM/record.
 */
package com.zaldefen.bikewificam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.ui.main.HomeActivityBaseTest;
import com.zaldefen.bikewificam.ui.main.SettingActivityCM;
import com.zaldefen.bikewificam.ui.media.MediaChildActivity;
import com.zaldefen.bikewificam.views.gl.GlRenderer;
import com.zaldefen.bikewificam.views.video.VideoView;
import com.zaldefen.stubs.Camera;
import com.zaldefen.stubs.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

/** RearActivity on RearViewActivity, with the camera's hose events and the rotation there. */
public class RearActivityTest extends PhoneTest {

    /** RearActivity on the camera's Wi-Fi with storage allowed, once the cover is gone (live). */
    static RearActivity live() {
        // Storage is granted before the start so capture and record can write their files.
        HomeActivityBaseTest.grantStorage();
        RearActivity a = Phone.start(RearActivity.class);
        assertTrue("no live view", Phone.runUntil(() -> !Phone.view("cover_view").isShown(), 10000));
        return a;
    }

    /**
     * Taps a capture or record button until done holds (at most 5 taps): the screen drops a tap
     * that comes between the presenter's 1-s timer clearing isConnect and the next frame.
     */
    static void press(String id, BooleanSupplier done) {
        // The condition is checked before each tap, so a tap that already worked is not repeated
        // and a toggle such as record is not undone.
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) Phone.tap(id);
        assertTrue(id, done.getAsBoolean());
    }

    public static File[] files(String dir) {
        // listFiles gives null while the directory does not exist yet; an empty array stands for
        // no files then.
        File[] f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dir).listFiles();
        return f == null ? new File[0] : f;
    }

    static boolean recording() {
        // Recording is judged by whether the record time label is shown.
        return Phone.view("tv_record_tag_time").isShown();
    }

    /**
     * A capture raises the toast count and leaves one JPEG named with eight digits, a dash and six
     * digits; a recording of at least two seconds leaves one such .avi; the two list buttons open
     * MediaChildActivity on those files, and buttonOption opens the settings.
     */
    @Test
    public void capturesAndRecordsKeepingTheTimeForTheLists() {
        live();
        int toasts = ShadowToast.shownToastCount();
        press("ibtn_capture", () -> ShadowToast.shownToastCount() > toasts);
        File[] pics = files("image");
        assertEquals(1, pics.length);
        assertTrue(pics[0].getName(), pics[0].getName().matches("\\d{8}-\\d{6}\\.jpg") && pics[0].length() > 0);
        assertEquals("File saved: " + pics[0], ShadowToast.getTextOfLatestToast());
        press("ibtn_record", RearActivityTest::recording);
        assertTrue(Phone.runUntil(() -> Phone.text("tv_record_tag_time").equals("00:02"), 10000));
        press("ibtn_record", () -> !recording());
        File[] recs = files("record");
        assertEquals(1, recs.length);
        assertTrue(recs[0].getName().matches("\\d{8}-\\d{6}\\.avi") && recs[0].length() > 0);
        assertEquals("File saved: " + recs[0], ShadowToast.getTextOfLatestToast());

        Phone.tap("ibtn_record_che");
        assertTrue(Phone.current() instanceof MediaChildActivity);
        assertEquals(recs[0].getName(), Phone.text("tv_file_name"));
        // The stop came after the label showed 00:02, so the kept length is at least that.
        assertTrue(Phone.text("tv_modify_time"), Phone.text("tv_modify_time").matches("00:0[2-9]"));
        Phone.back();
        Phone.tap("ibtn_capture_che");
        assertTrue(Phone.current() instanceof MediaChildActivity);
        assertEquals(pics[0].getName(), Phone.text("tv_file_name"));
        Phone.back();
        Phone.tap("buttonOption");
        assertTrue(Phone.current() instanceof SettingActivityCM);
    }

    /**
     * Leaving the camera's Wi-Fi while recording covers the video, shows the no-connection text,
     * and stops and saves the recording with its toast; back on the Wi-Fi, cover and text go
     * within 10 s.
     */
    @Test
    public void coversTheVideoOffTheCameraWifiAndSavesTheRecording() {
        live();
        press("ibtn_record", RearActivityTest::recording);
        assertTrue(Phone.runUntil(() -> !Phone.text("tv_record_tag_time").equals("00:00"), 10000));
        Phone.wifi(false);
        Phone.run(300);
        assertTrue(Phone.view("cover_view").isShown());
        assertTrue(Phone.view("txt_no_connection").isShown());
        assertFalse(recording());
        assertEquals(1, files("record").length);
        assertEquals("File saved: " + files("record")[0], ShadowToast.getTextOfLatestToast());
        Phone.wifi(true);
        assertTrue(Phone.runUntil(() -> !Phone.view("cover_view").isShown()
                && !Phone.view("txt_no_connection").isShown(), 10000));
    }

    /**
     * With the hose off both buttons are disabled and recording ends, the file no longer growing;
     * with the hose back both are enabled again.
     */
    @Test
    public void hoseOffSwitchesCaptureAndRecordOffUntilItIsBack() {
        live();
        press("ibtn_record", RearActivityTest::recording);
        assertTrue(Phone.runUntil(() -> !Phone.text("tv_record_tag_time").equals("00:00"), 10000));
        Phone.camera("hose", "off");
        Phone.run(300);
        assertFalse(Phone.view("ibtn_capture").isEnabled());
        assertFalse(Phone.view("ibtn_record").isEnabled());
        assertFalse(recording());
        long size = files("record")[0].length();
        Phone.run(1000);
        assertEquals("the recording goes on", size, files("record")[0].length());
        Phone.camera("hose", "on");
        Phone.run(300);
        assertTrue(Phone.view("ibtn_capture").isEnabled());
        assertTrue(Phone.view("ibtn_record").isEnabled());
    }

    /**
     * The reversal button sets the camera's mirror setting, read by reflection from
     * Camera.settings; each rotate tap adds 90 degrees, so the view becomes an h-by-h square and
     * then returns to its full width w.
     */
    @Test
    public void reversalMirrorsTheCameraAndRotateTurnsThePicture() {
        live();
        Phone.tap("ibtn_reversal_old");
        assertTrue(Phone.runUntil(() -> ReflectionHelpers.<Boolean>getField(
                ReflectionHelpers.getStaticField(Camera.class, "settings"), "mirror"), 5000));
        View video = Phone.view("video_view");
        int w = video.getWidth(), h = video.getHeight();
        assertTrue(w != h);
        Phone.tap("ibtn_mirror_che"); // 90 degrees: a square of the video's height
        Phone.run(100);
        assertEquals(h, video.getWidth());
        assertEquals(h, video.getHeight());
        Phone.tap("ibtn_mirror_che"); // 180 degrees: the whole area again
        Phone.run(100);
        assertEquals(w, video.getWidth());
    }

    /**
     * In landscape the title bar hides, and a tap fades the controls to alpha 0 and removes the
     * capture click listener; double taps step the zoom 1, 2, 4, 1; turning back to portrait
     * restores controls and listener while the window stays fullscreen.
     */
    @Test
    public void tapHidesTheControlsDoubleTapZoomsAndTurningShowsThem() {
        RearActivity a = live();
        View controls = Phone.view("control");
        Phone.rotate(true);
        assertFalse(Phone.view("title_bar").isShown());
        Phone.tap("video_view");
        Phone.run(400);
        assertEquals(0f, controls.getAlpha(), 0f);
        assertFalse(Phone.view("ibtn_capture").hasOnClickListeners());
        GlRenderer gl = ((VideoView) Phone.view("video_view")).getGlRenderer();
        for (float zoom : new float[] {2f, 4f, 1f}) {
            doubleTap(Phone.view("video_view"));
            assertEquals(zoom, gl.getScale(), 0f);
        }
        assertEquals("a double tap is no single tap", 0f, controls.getAlpha(), 0f);
        // a pinch from 100 to 200 px apart zooms by 0.1 a move, up to 2
        a.onTouch(pinch(MotionEvent.ACTION_POINTER_DOWN, 100));
        // From scale 1, three moves give 1.3; ten more would reach 2.3 but stop at 2.
        for (int k = 0; k < 3; k++) a.onTouch(pinch(MotionEvent.ACTION_MOVE, 200));
        assertEquals(1.3f, gl.getScale(), 0.001f);
        for (int k = 0; k < 10; k++) a.onTouch(pinch(MotionEvent.ACTION_MOVE, 200));
        assertEquals(2f, gl.getScale(), 0.001f);
        Phone.rotate(false);
        Phone.run(400);
        assertEquals(1f, controls.getAlpha(), 0f);
        assertTrue(Phone.view("ibtn_capture").hasOnClickListeners());
        assertFalse(Phone.view("title_bar").isShown());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /** Two fingers dist px apart. */
    static MotionEvent pinch(int action, float dist) {
        // Pointer ids 0 and 1 sit at (100, 100) and (100 + dist, 100), so dist is their distance.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + i * dist;
            coords[i].y = 100;
        }
        long t = SystemClock.uptimeMillis();
        // Meta state, button state, device id, edge flags, source and flags are 0; x and y
        // precision are 1.
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two taps 100 ms apart with the event times set, so a busy machine cannot split them. */
    static void doubleTap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < 4; k++) {
            // k = 0 and 1 make the first tap, k = 2 and 3 the second: downs at t and t + 100, each
            // up 30 ms after its down.
            long down = t + k / 2 * 100;
            MotionEvent e = MotionEvent.obtain(down, down + k % 2 * 30,
                    k % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0);
            // Sent to the root view in window coordinates, so it is routed to whatever view lies
            // at the video's centre.
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        Phone.run(400);
    }
}
