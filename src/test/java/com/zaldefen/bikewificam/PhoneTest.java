package com.zaldefen.bikewificam;

import com.zaldefen.stubs.Camera;
import com.zaldefen.stubs.Phone;
import com.zaldefen.stubs.ShadowAvPlayerCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test on the phone the start gives (storage mounted, on the camera's Wi-Fi, battery
 * 85%), and puts the camera and the player back to their defaults afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    @Before
    public void bootPhone() {
        // Each test starts on a freshly booted phone with the same settings.
        Phone.boot();
    }

    @After
    public void resetStandIns() {
        // Both hold static state, such as the camera's mirror setting, which would otherwise carry
        // into the next test.
        Camera.reset();
        ShadowAvPlayerCodec.reset();
    }
}
