/*
 * Robolectric tests that start the game activity and check what the engine receives, as recorded
 * in Engine.calls and in the log shadows. Each test starts from a fresh activity with the calls
 * and logs cleared. The helpers click the latest dialog's button. They also show an interstitial
 * from the GL thread by queuing work on the view and waiting on a latch. To make the engine look
 * busy, they hold the JNILib class lock on another thread.
 */
package com.alnetia.tf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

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

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tarzan.kong.legend.JNIActivity;

/** Chartboost, Applifier Impact and the rating dialog, from the engine's calls. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
    ActivityController<JNIActivity> game;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before each test.
        game = Robolectric.buildActivity(JNIActivity.class).setup();
        // Cleared after setup, so calls the activity made while starting don't count.
        Engine.calls.clear();
        ShadowLog.clear();
    }

    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Sandbox.idle() follows every click, so the answer's effects are in place before the
        // checks.
        Sandbox.idle();
    }

    /** Shows an interstitial from the GL thread, as the engine does. */
    static void showFromTheEngine(final String location) throws Exception {
        // The latch shows the queued call actually ran on the GL thread. await fails the test
        // after 10 seconds.
        final CountDownLatch called = new CountDownLatch(1);
        TfActivity.mView.queueEvent(new Runnable() {
            public void run() { TfChartboost.chartboostShowInterstitial(location); called.countDown(); }
        });
        assertTrue(called.await(10, TimeUnit.SECONDS));
        Sandbox.idle();
    }

    @Test
    public void chartboostInterstitialReachesTheEngine() throws Exception {
        // Pausing and resuming before Chartboost is created must produce no Chartboost logs.
        game.pause().resume();
        assertEquals(0, ShadowLog.getLogsForTag("Chartboost").size());
        TfChartboost.chartboostCreate("app", "sig");
        Sandbox.idle();
        game.pause();
        // The fifth Chartboost log, at index 4, comes after those from creation. The test expects
        // it to be the pause being passed on.
        assertEquals("onPause", ShadowLog.getLogsForTag("Chartboost").get(4).msg);
        game.resume();
        // Cleared here, so the expected list holds only what the three shows and two clicks
        // produce, in order.
        Engine.calls.clear();
        TfChartboost.chartboostCacheInterstitial("Level");
        // A cached interstitial is reported only after Sandbox.idle() has run.
        assertFalse(TfChartboost.chartboostHasCachedInterstitial("Level"));
        Sandbox.idle();
        assertTrue(TfChartboost.chartboostHasCachedInterstitial("Level"));
        showFromTheEngine("Level");
        click(AlertDialog.BUTTON_NEGATIVE);
        showFromTheEngine("Level");
        // The cache is filled again before the last show.
        TfChartboost.chartboostCacheInterstitial("Level");
        Sandbox.idle();
        showFromTheEngine("Level");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("tfChartboostDidDismissInterstitial(\"Level\")", "tfChartboostDidCloseInterstitial(\"Level\")",
                "tfChartboostDidClickInterstitial(\"Level\")"), Engine.calls);
    }

    @Test
    public void applifierRewardedVideoReachesTheEngineOnce() {
        // A second init with a different id must keep the first instance. The creation log below
        // still names game-1.
        TfApplifierImpact.init("game-1");
        Object sdk = TfApplifierImpact.impl_;
        TfApplifierImpact.init("game-2");
        assertSame(sdk, TfApplifierImpact.impl_);
        TfApplifierImpact.setDebugMode(true);
        assertTrue(TfApplifierImpact.canShowRewardedVideo());
        // The video is shown twice, but the expected calls hold a single open, complete and close
        // sequence.
        TfApplifierImpact.showRewardedVideo();
        TfApplifierImpact.showRewardedVideo();
        assertEquals(Arrays.asList("onOpened()", "onVideoCompleted(\"\", false)", "onClosed()"), Engine.calls);
        game.pause().resume();
        // After a pause and resume, the test expects no rewarded video to be showable.
        assertFalse(TfApplifierImpact.canShowRewardedVideo());
        // The first four ApplifierImpact logs: creation with the first id, debug and test mode
        // both switched on by setDebugMode(true), then the activity change after the resume.
        assertEquals(Arrays.asList("created for game-1 in " + game.get(), "setDebugMode true", "setTestMode true",
                "changeActivity " + game.get()), Sandbox.logs("ApplifierImpact").subList(0, 4));
    }

    static void askRating() {
        TfAskRating.askRating("Rate us", "Like it?", "Yes", "Later", "Never");
        Sandbox.idle();
    }

    /** Runs an engine step on another thread under the lock that calls into the engine share. */
    static void engineBusy() throws Exception {
        final CountDownLatch locked = new CountDownLatch(1);
        new Thread(new Runnable() {
            public void run() {
                // Holds the JNILib class monitor for 200 ms and then steps. The answer clicked
                // meanwhile is expected to wait for the lock, which is why step() comes before
                // ratedNo() in the expected calls.
                synchronized (JNILib.class) {
                    locked.countDown();
                    try { Thread.sleep(200); } catch (InterruptedException e) { }
                    JNILib.step();
                }
            }
        }).start();
        // Only shows that the lock is taken, so the neutral click below happens while the lock is
        // still held.
        assertTrue(locked.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void ratingDialogAnswersReachTheEngine() throws Exception {
        askRating();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate us", shadowOf(dialog).getTitle().toString());
        assertEquals("Like it?", shadowOf(dialog).getMessage().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive answer is expected to start a market intent for the game's package.
        assertEquals("market://details?id=tarzan.kong.legend", shadowOf(game.get()).getNextStartedActivity().getDataString());
        // From here on, Robolectric fails to start an activity no installed activity can handle.
        // The second positive answer is still expected to report ratedYes().
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app store
        askRating();
        click(AlertDialog.BUTTON_POSITIVE);
        askRating();
        engineBusy();
        click(AlertDialog.BUTTON_NEUTRAL);
        askRating();
        click(AlertDialog.BUTTON_NEGATIVE);
        // Each of the four answers gives one call, with the busy engine's step() placed ahead of
        // the answer that waited on it.
        assertEquals(Arrays.asList("ratedYes()", "ratedYes()", "step()", "ratedNo()", "ratedNever()"), Engine.calls);
    }
}
