/*
 * Checks the settings screen that reads the camera's access point name and password into two
 * fields, validates edits and writes them to Camera. open starts the screen and waits for the
 * read, and done submits values and returns the resulting dialog as one string. The tests chain
 * these helpers, so each step sees the camera as the previous write left it, including after the
 * screen is closed and opened again.
 */
package com.zaldefen.bikewificam.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.stubs.Camera;
import com.zaldefen.stubs.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The camera's access point read, checked, changed. */
public class SettingActivityTest extends PhoneTest {

    /** Starts the screen and waits until it shows the camera's access point. */
    public static void open(Class<? extends SettingActivity> screen, String ssid, String psw) {
        Phone.start(screen);
        // The read is asynchronous, so the name field is polled for up to 10 s of simulated time;
        // the password is compared only after the name has arrived.
        assertTrue("not read", Phone.runUntil(() -> Phone.text("et_ssid").equals(ssid), 10000));
        assertEquals(psw, Phone.text("et_pass_word"));
    }

    /** Types a name and password, taps Done, and returns the dialog shown ("title: message"), closing it. */
    public static String done(String ssid, String psw) {
        Phone.type("et_ssid", ssid);
        Phone.type("et_pass_word", psw);
        Phone.tap("btn_right_wan_cheng");
        assertTrue("no dialog", Phone.runUntil(() -> Phone.dialog() != null, 10000));
        ShadowAlertDialog d = shadowOf((AlertDialog) Phone.dialog());
        // Title and message are joined so that a single assertEquals checks both.
        String shown = d.getTitle() + ": " + d.getMessage();
        // Confirming closes the dialog, and the short run lets queued main-looper work finish
        // before the next step.
        Phone.answer(true);
        Phone.run(100);
        return shown;
    }

    @Test
    public void showsTheCameraAccessPointAndChangesIt() {
        open(SettingActivity.class, Camera.DEFAULT_AP_SSID, Camera.DEFAULT_AP_PASSWORD);
        assertEquals("Wi-Fi", Phone.text("tv_main_title"));
        // Covering the screen with a plain Activity and pressing Back checks that the screen still
        // takes input after being paused and resumed.
        Phone.start(new Intent(Phone.app(), Activity.class)); // another screen comes on top and goes
        Phone.back();
        // A 34-character name gets past the app's own checks (the dialog is not "Invalid input"),
        // but the change fails and Camera keeps its default SSID.
        assertEquals("Notice: Change failed", done("N123456789012345678901234567890123", "secret99"));
        assertEquals(Camera.DEFAULT_AP_SSID, Camera.apSsid());
        // The spaces around both values are trimmed before saving; the later open reads back
        // "RoadCam" and "secret99".
        assertEquals("Notice: Changed successfully", done(" RoadCam ", "secret99 "));
        Phone.tap("btn_left_backspace");
        // The back button finishes the screen, leaving no current activity.
        assertEquals(null, Phone.current());
        open(SettingActivity.class, "RoadCam", "secret99");
    }

    @Test
    public void checksNameThenPasswordThenItsLength() {
        open(SettingActivity.class, Camera.DEFAULT_AP_SSID, Camera.DEFAULT_AP_PASSWORD);
        // Checks run in this order: name empty, then password empty, then password length. Text of
        // only spaces counts as empty, and " 1234567 " trims to 7 characters, one short of the 8
        // minimum.
        assertEquals("Invalid input: The Wi-Fi name cannot be empty", done("  ", ""));
        assertEquals("Invalid input: The password cannot be empty", done("Cam", "  "));
        assertEquals("Invalid input: The password must have at least 8 characters", done("Cam", " 1234567 "));
        Phone.run(500);
        // None of the rejected inputs reached the camera.
        assertEquals(Camera.DEFAULT_AP_SSID, Camera.apSsid());
    }

    @Test
    public void aFailedReadIsAskedAgain() {
        // With Wi-Fi off the first read fails and the name field stays empty.
        Phone.wifi(false);
        Phone.start(SettingActivity.class);
        Phone.run(1000);
        assertEquals("", Phone.text("et_ssid"));
        // Once Wi-Fi is back, the same screen retries by itself without being restarted.
        Phone.wifi(true);
        assertTrue(Phone.runUntil(() -> Phone.text("et_ssid").equals(Camera.DEFAULT_AP_SSID), 10000));
    }
}
