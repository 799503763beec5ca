/*
 * Checks the access-point settings screen, opened through SettingActivityTest.open with the camera
 * stub's default name and password. It covers the version and empty title shown, and the messages
 * done() returns for Wi-Fi names and passwords of each invalid length.
 */
package com.zaldefen.bikewificam.ui.main;

import static com.zaldefen.bikewificam.ui.setting.SettingActivityTest.done;
import static com.zaldefen.bikewificam.ui.setting.SettingActivityTest.open;
import static org.junit.Assert.assertEquals;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.stubs.Camera;
import com.zaldefen.stubs.Phone;

import org.junit.Test;

/** SettingActivityCM: the app version, no title, names and passwords of 8 (password) to 32 characters. */
public class SettingActivityCMTest extends PhoneTest {

    @Test
    public void showsTheVersionUnderTheAccessPointWithoutTitle() {
        open(SettingActivityCM.class, Camera.DEFAULT_AP_SSID, Camera.DEFAULT_AP_PASSWORD);
        assertEquals("2.5", Phone.text("version_txt"));
        assertEquals("", Phone.text("tv_main_title"));
    }

    @Test
    public void checksLengthsUpTo32() {
        open(SettingActivityCM.class, Camera.DEFAULT_AP_SSID, Camera.DEFAULT_AP_PASSWORD);
        String n32 = "N".repeat(32), p32 = "p".repeat(32);
        // A name made of only a space counts as empty and is rejected, even with a valid
        // 8-character password.
        assertEquals("Invalid input: The Wi-Fi name cannot be empty", done(" ", "12345678"));
        assertEquals("Invalid input: The Wi-Fi name can have at most 32 characters", done(n32 + "N", ""));
        // With a 32-character name accepted, an empty password and a 7-character one both fail the
        // 8-character minimum, and 33 characters fail the maximum.
        assertEquals("Invalid input: The password must have at least 8 characters", done(n32, ""));
        assertEquals("Invalid input: The password must have at least 8 characters", done(n32, "1234567"));
        assertEquals("Invalid input: The password can have at most 32 characters", done(n32, p32 + "p"));
        // None of the rejected inputs changed the camera's name; only the valid 32 and 32 pair
        // does.
        assertEquals(Camera.DEFAULT_AP_SSID, Camera.apSsid());
        assertEquals("Notice: Changed successfully", done(n32, p32));
        assertEquals(n32, Camera.apSsid());
    }
}
