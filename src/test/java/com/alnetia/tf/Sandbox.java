/*
 * Helpers for the Robolectric tests. idle() runs the due tasks on the paused main looper. until()
 * alternates that with sleeps so that work posted from background threads can land. logs() filters
 * ShadowLog down to one tag's messages.
 */
package com.alnetia.tf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The tests' steps in the Robolectric sandbox: run the main looper, wait for other threads, read the log. */
public class Sandbox {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a condition holds that another thread brings about, for 30 s at most. */
    public static void until(Callable<Boolean> condition) throws Exception {
        boolean done = false;
        // Up to 600 tries with a 50 ms sleep each gives the 30 s cap. The condition is checked
        // before each sleep, so a condition that already holds returns with no idle, and done
        // keeps the last result for the assert.
        for (int i = 0; i < 600 && !(done = condition.call()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done);
    }

    /** The messages logged under the tag. */
    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            out.add(item.msg);
        return out;
    }
}
