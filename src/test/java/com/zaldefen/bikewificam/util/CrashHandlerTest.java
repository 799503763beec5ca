/*
 * Checks that CrashHandler is the app's default uncaught-exception handler, that it logs a crash
 * from any thread to a dated file in the app's files directory, and that it passes the exception
 * to the handler that was default when init ran. Two init calls in a row must still hand the
 * exception on exactly once. The finally block puts back the handler chain the app had before the
 * test.
 */
package com.zaldefen.bikewificam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaldefen.bikewificam.PhoneTest;
import com.zaldefen.stubs.Phone;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** An uncaught exception is written to the app's files and handed on. */
public class CrashHandlerTest extends PhoneTest {

    @Test
    public void recordsAnUncaughtExceptionAndHandsItOnOnce() throws Exception {
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        assertSame("MirrorApp installs it", CrashHandler.getInstance(), app);
        // The handler CrashHandler chained to when the app started is read by reflection so it can
        // be restored afterwards.
        Thread.UncaughtExceptionHandler before = ReflectionHelpers.getField(app, "mDefaultHandler");
        List<Throwable> handedOn = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e)); // another library's
            // init captures the current default, the collecting lambda, as the handler to pass
            // exceptions to.
            CrashHandler.getInstance().init(Phone.app());
            CrashHandler.getInstance().init(Phone.app()); // a second start must not chain it to itself
            Thread t = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "crasher");
            t.start();
            // The join has a time limit so a stuck thread cannot hang the test; the asserts then
            // catch a hand-off that never happened.
            t.join(5000);
            assertEquals(1, handedOn.size());
            assertEquals("boom", handedOn.get(0).getMessage());
            // The log file name is built from today's date in yyyyMMdd form, the same pattern the
            // handler's file name is expected to use.
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            String log = new String(Files.readAllBytes(new File(Phone.app().getFilesDir(), "crash-" + day + ".log").toPath()));
            assertTrue(log, log.contains(" thread crasher") && log.contains("IllegalStateException: boom"));
        } finally { // the handlers as they were
            // Restoring the original default first and then calling init again makes CrashHandler
            // the default again, chained to the original.
            Thread.setDefaultUncaughtExceptionHandler(before);
            CrashHandler.getInstance().init(Phone.app());
        }
    }
}
