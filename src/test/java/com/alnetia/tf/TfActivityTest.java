/*
 * Robolectric tests that drive JNIActivity, a TfActivity, through its lifecycle. They check two
 * things: which calls reach Engine, which records each call as a string in Engine.calls, and what
 * lands in ShadowLog. setUp empties both lists before every test, so each assertion sees only its
 * own test's calls and logs. Static fields on TfActivity and InAppPurchaseStore outlive a single
 * test, so tests that depend on them set them first.
 */
package com.alnetia.tf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;


import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tarzan.kong.legend.JNIActivity;
import tarzan.kong.legend.R;

@RunWith(RobolectricTestRunner.class)
public class TfActivityTest {
    @Before
    public void setUp() {
        Engine.calls.clear();
        ShadowLog.clear();
    }

    @Test
    public void launchTakesTheEngineThroughTheLifecycle() {
        // The flag is static and an earlier test may have left it true; clearing it gives this
        // launch the value a fresh process would start with.
        TfActivity.has_initialized_completely = false;
        ActivityController<JNIActivity> game = Robolectric.buildActivity(JNIActivity.class).setup();
        TfActivity activity = game.get();
        assertSame(activity, TfActivity.main_activity);
        assertSame(TfActivity.mView.getParent(), JNILib.root);
        assertSame(JNILib.root, WebNode.view_group);
        assertSame(activity, WebNode.activity);
        // levelMap turns a level hash, as it appears in the engine's "GOT n STARS" log lines, into
        // a level number; levelResultsFromTheLogSendEventsOnce relies on these same entries.
        assertEquals(1, TfActivity.levelMap.get("6b46d9ba40cee99364984ede4330a740"));
        assertEquals(157, TfActivity.levelMap.get("1e9e90477e224be58115d81a687453f6"));
        assertEquals("000000000000000", com.facebook.Settings.getApplicationId());
        assertSame(activity, TfAskRating.info_.activity_);
        assertTrue(InAppPurchaseStore.mLoaded);
        assertNotNull(TfTalriraAds.instance_.impl_);
        // The expected list shows that setup's create, start and resume forward only
        // setPackageName and onStart, with no onResume the first time. Robolectric's restart
        // forwards onRestart and then onStart, and the second resume does reach the engine.
        game.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("setPackageName(\"tarzan.kong.legend\")", "onStart()", "onPause()", "onStop()",
                "onRestart()", "onStart()", "onResume()", "onPause()", "onStop()", "onDestroy()"), Engine.calls);
    }

    @Test
    public void onlyTheMainActivityForwards() {
        // A second activity is created after the first, and from then on the first one no longer
        // forwards its callbacks to the engine.
        ActivityController<JNIActivity> first = Robolectric.buildActivity(JNIActivity.class).setup();
        Robolectric.buildActivity(JNIActivity.class).create();
        // Drops what both launches recorded, so that only the first activity's later callbacks
        // could show up.
        Engine.calls.clear();
        first.pause().stop().destroy();
        assertEquals(Arrays.asList(), Engine.calls);
        assertTrue(Sandbox.logs("tf").contains("*** Wrong activity calling onDestroy " + first.get()));
        // Each create reaches one set of components.
        assertEquals(2, Collections.frequency(Sandbox.logs("TfTalriraAds"), "TfTalriraAds: adding admob."));
    }

    /**
     * A down event and then an up event, as a real press sends; the expected Engine.calls hold one
     * keyPress entry per press, not one per event.
     */
    private static void press(TfActivity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void keysReachTheEngine() {
        TfActivity activity = Robolectric.buildActivity(JNIActivity.class).setup().get();
        // One-element arrays let the anonymous handler count its calls and read a switch that the
        // test flips later.
        final int[] asked = {0};
        final boolean[] consume = {true};
        activity.back_button_handlers_.add(new TfBackButtonHandler() {
            public boolean cbOnBackPressed() { asked[0]++; return consume[0]; }
        });
        Engine.calls.clear();
        // While the handler returns true, Back goes no further: nothing reaches the engine.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Arrays.asList(), Engine.calls);
        consume[0] = false;
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_MENU);
        press(activity, KeyEvent.KEYCODE_SEARCH);
        press(activity, KeyEvent.KEYCODE_HOME);
        // The handler is asked once per Back press and not for the other keys, so two Back presses
        // give 2. The engine gets BACK as -2, MENU as -1 and SEARCH as -3, and HOME adds no entry.
        assertEquals(2, asked[0]);
        assertEquals(Arrays.asList("keyPress(-2)", "keyPress(-1)", "keyPress(-3)"), Engine.calls);
        // onKeyDown still reports HOME as handled even though nothing reaches the engine.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
    }

    @Test
    public void quitDialogFinishesOnYesOnly() {
        TfActivity activity = Robolectric.buildActivity(JNIActivity.class).setup().get();
        // Back opens the quit dialog. NEGATIVE must leave the activity running and POSITIVE must
        // finish it.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs whatever the click posted to the main looper before isFinishing is read.
        Sandbox.idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Sandbox.idle();
        assertTrue(activity.isFinishing());
    }

    /** Logs a level result as the engine does, and lets the 500 ms poll find it. */
    private static void result(String line) throws Exception {
        // The tag "tf" and the "GOT n STARS IN LEVEL hash" text are what the poll scans for.
        Log.d("tf", line);
        // Moving the paused looper's clock 500 ms ahead fires the pending poll once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300); // the poll's "logcat -c" runs on
    }

    @Test
    public void levelResultsFromTheLogSendEventsOnce() throws Exception {
        ActivityController<JNIActivity> game = Robolectric.buildActivity(JNIActivity.class).setup();
        TfActivity activity = game.get();
        // Starts a log clear before any result is written, and the sleep waits for it, as result()
        // does after each poll.
        activity.clearlog();
        Thread.sleep(300);
        // 0 stars in the level that levelMap maps to 1 logs "Failed: 1". The next line, with " x"
        // after its hash, still yields "Pass: 2", so the hash need not end the line. The unknown
        // hash logs nothing.
        result("GOT 0 STARS IN LEVEL 6b46d9ba40cee99364984ede4330a740");
        assertNotNull(activity.mInterstitialAd);
        result("GOT 3 STARS IN LEVEL b6a470874f2f3428f71dcaa0562cfa5a x");
        result("GOT 2 STARS IN LEVEL unknown");
        // One more poll adds nothing: each result line leads to a single event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("Failed: 1", "Pass: 2"), Sandbox.logs("level"));
        // The analytics hit carries the same text as its category, action and label.
        assertTrue(Sandbox.logs("GAV3").contains("hit {&cd=HomeScreen, &ea=Pass: 2, &ec=Pass: 2, &el=Pass: 2, &t=event}"));
        game.pause().stop();
        result("GOT 1 STARS IN LEVEL 3299fd4bb8d5233bfb54291699563bd7");
        assertEquals(2, Sandbox.logs("level").size()); // no polling while stopped
        // The line logged while the activity was stopped is found by the first poll after restart:
        // 1 star counts as a pass, giving "Pass: 3".
        game.restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("Failed: 1", "Pass: 2", "Pass: 3"), Sandbox.logs("level"));
    }

    @Test
    public void analyticsOnStart() {
        Robolectric.buildActivity(JNIActivity.class).setup().pause().stop();
        // The Home-Map event comes before activityStart for JNIActivity; pause logs nothing under
        // GAV3, and stop adds activityStop.
        assertEquals(Arrays.asList("hit {&cd=HomeScreen, &ea=Home-Map, &ec=HomeApp, &el=Map, &t=event}",
                "activityStart tarzan.kong.legend.JNIActivity", "activityStop tarzan.kong.legend.JNIActivity"), Sandbox.logs("GAV3"));
    }

    @Test
    public void shortcutIsAddedOncePerInstall() {
        Robolectric.buildActivity(JNIActivity.class).create();
        // Two creates must send exactly one INSTALL_SHORTCUT broadcast, so the shortcut is not
        // added again on a later create.
        Robolectric.buildActivity(JNIActivity.class).create();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent shortcut = sent.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Tarzan Kong Legend", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.icon), icon.resourceName);
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(JNIActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void deviceIdPrefersAndroidId() {
        Robolectric.buildActivity(JNIActivity.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // Both a telephony id and ANDROID_ID are set, so the test can see which one
        // getAnyDeviceIdHash picks.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", TfActivity.getAnyDeviceIdHash());
        // With this ANDROID_ID value the method falls back to the telephony device id, while
        // "a1b2" was returned as is.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("imei-1", TfActivity.getAnyDeviceIdHash());
    }

    @Test
    public void purchaseEventsSurviveARestartAndComeBackOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // One buy, one fail, one cancel and one processed order go through the store's own
        // methods, which must keep them somewhere the field resets below don't reach.
        InAppPurchaseStore.addIap(app, "gold");
        InAppPurchaseStore.failIap(app, "gems");
        InAppPurchaseStore.cancelIap(app, "coins");
        InAppPurchaseStore.markAsProcessed(app, "123");
        InAppPurchaseStore.mSkus = ""; // a new process
        InAppPurchaseStore.mProcessedOrders = "";
        // With mLoaded false, the next create has to load the store again, which the launch test
        // shows create doing.
        InAppPurchaseStore.mLoaded = false;
        Robolectric.buildActivity(JNIActivity.class).create();
        // Events come back as "sku kind," in recording order, with a trailing comma. The call also
        // marks them, so the next call returns "".
        assertEquals("gold buy,gems fail,coins cancel,", InAppPurchaseStore.getAndMarkUnprocessedIAPs(app));
        assertEquals("", InAppPurchaseStore.getAndMarkUnprocessedIAPs(app));
        assertTrue(InAppPurchaseStore.isOrderProcessed(app, "123"));
        // "12" is a prefix of the processed "123" and still counts as unprocessed, so order ids
        // must match whole.
        assertFalse(InAppPurchaseStore.isOrderProcessed(app, "12"));
    }

    @Test
    public void registeredIapDetailsComeOneAtATime() {
        InAppPurchaseStore.registerIap("sword", "1.99", "Sword", "Sharp");
        // Registering "sword" a second time doesn't replace the first details, since only "Sharp"
        // comes back.
        InAppPurchaseStore.registerIap("sword", "", "Sword", "Again");
        InAppPurchaseStore.registerIap("shield", "", "Shield", "Round");
        // Nothing is handed out before the main looper runs, and the result is then an empty
        // array, not null.
        assertEquals(0, InAppPurchaseStore.maybeGetOneIapDetail().length);
        Sandbox.idle();
        assertArrayEquals(new String[] {"sword", "1.99", "Sword", "Sharp"}, InAppPurchaseStore.maybeGetOneIapDetail());
        assertArrayEquals(new String[] {"shield", "", "Shield", "Round"}, InAppPurchaseStore.maybeGetOneIapDetail());
        // Each call hands out one detail and removes it; after both are taken the array is empty
        // again.
        assertEquals(0, InAppPurchaseStore.maybeGetOneIapDetail().length);
    }
}
