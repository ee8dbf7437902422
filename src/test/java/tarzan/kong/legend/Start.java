/*
 * Walks the game's launch under Robolectric as a runnable demonstration rather than a check: it
 * asserts nothing. After each lifecycle step it prints the new log lines from four tags and the
 * new Engine.calls entries. The logged and called counters remember how far each list has been
 * printed, so each step shows only what it added.
 */
package tarzan.kong.legend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnetia.tf.TfActivity;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Starts the game under Robolectric: JNIActivity through its lifecycle, printing after each step
 * what the activity logged and what reached the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private int logged = 0, called = 0;

    @Test
    public void start() {
        ActivityController<JNIActivity> game = Robolectric.buildActivity(JNIActivity.class);
        step("create", game.create());
        // mComponents is read by reflection, and its class names show which components create set
        // up.
        List<?> components = ReflectionHelpers.getStaticField(TfActivity.class, "mComponents");
        for (Object c : components)
            System.out.println("  component: " + c.getClass().getSimpleName());
        step("start", game.start());
        step("resume", game.resume());
        step("pause", game.pause());
        step("stop", game.stop());
        step("restart and start", game.restart()); // Robolectric's restart starts the activity too
        step("resume", game.resume());
        step("pause", game.pause());
        step("stop", game.stop());
        step("destroy", game.destroy());
    }

    private void step(String name, ActivityController<JNIActivity> game) {
        // Idling first runs posted work, so its logs are printed under this step and not the next.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++)
            if (logs.get(logged).tag.matches("tf|GAV3|TfTalriraAds|FsAdSdk"))
                System.out.println("  log " + logs.get(logged).tag + ": " + logs.get(logged).msg);
        for (; called < Engine.calls.size(); called++)
            System.out.println("  engine: " + Engine.calls.get(called));
    }
}
