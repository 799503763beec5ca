/*
 * Checks that launching the app shows SplashActivity and then a HomeActivityBase, and that the
 * splash finishes itself. A lifecycle callback stamps the moment the splash has been created and
 * the moment home begins creation, in milliseconds. The gap must fall between 1.9 and 8 s. When
 * that check is made, home must be the only activity left.
 */
package com.zaldefen.bikewificam.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.bikewificam.ui.main.HomeActivityBase;
import com.zaldefen.stubs.Phone;

import org.junit.Test;

public class SplashActivityTest extends PhoneTest {

    /** The launcher shows the splash about 2 s, then the home screen, and the splash is closed. */
    @Test
    public void launcherShowsSplashThenHomeAndClosesItself() {
        // One-element arrays let the anonymous callback store values that the test reads
        // afterwards.
        Activity[] splash = new Activity[1];
        long[] at = new long[2]; // splash created, home being created (a cold first start itself takes seconds)
        Phone.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPostCreated(Activity a, Bundle b) {
                // Stamped after the splash's creation and before home's, so the gap measures the
                // wait rather than either screen's own onCreate.
                if (a instanceof SplashActivity) at[0] = System.nanoTime() / 1000000;
                if (a instanceof SplashActivity) splash[0] = a;
            }
            public void onActivityPreCreated(Activity a, Bundle b) {
                if (a instanceof HomeActivityBase) at[1] = System.nanoTime() / 1000000;
            }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        Phone.start(Phone.launchIntent());
        assertTrue(splash[0] != null);
        assertTrue(Phone.runUntil(() -> Phone.current() instanceof HomeActivityBase, 10000));
        long shown = at[1] - at[0];
        // 1900 ms allows 100 ms of timer slack below the 2 s delay.
        assertTrue("splash shown " + shown + " ms", shown >= 1900 && shown < 8000);
        // The splash must have called finish, so Back from home cannot return to it.
        assertTrue(splash[0].isFinishing());
        assertEquals(1, Phone.activities().size());
    }
}
