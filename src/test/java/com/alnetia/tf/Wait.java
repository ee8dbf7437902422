package com.alnetia.tf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds that another thread brings about, for 10 s at most. */
public class Wait {
    public static void until(Callable<Boolean> condition) throws Exception {
        boolean done = false;
        for (int i = 0; i < 200 && !(done = condition.call()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done);
    }
}
