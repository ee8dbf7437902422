/*
 * Robolectric tests of AdManager. The manager() helper builds one on a bare Activity's
 * RelativeLayout with the given providers and logging, and counts onAdViewFailed calls in
 * failures. The tests then inspect which ad views the layout holds and how visible they are. links
 * lets a test decide whether a house ad may show and whether its click is taken in-app. One test
 * goes through JNIActivity and TfTalriraAds instead, and one serves house ads from a local
 * HouseAdServer.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adsdk.sdk.banner.AdView;
import com.alnetia.tf.TfTalriraAds;
import com.alnetia.tf.Sandbox;
import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.AdProviderMobFox;
import com.talrira.fsadsdk.advertising.providers.AdProviderFs;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;

import housead.HouseAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tarzan.kong.legend.JNIActivity;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    Activity activity;
    RelativeLayout layout;
    /**
     * failures counts onAdViewFailed calls across every manager a test builds. canShow and
     * clickHandled are the answers links gives, false until a test sets them.
     */
    int failures;
    boolean canShow, clickHandled;

    LinkListener links = new LinkListener() {
        public boolean canShowAdWithLink(String link) { return canShow; }
        public boolean clickAdWithLink(String link) { return clickHandled; }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        ShadowLog.clear();
    }

    /**
     * Providers are added in the order they are tried, then logging, then manage(). start() is
     * left to the test so it can call withoutAds or withBaseServerAddress before it.
     */
    AdManager manager(AdProvider... providers) {
        AdManager am = new AdManager(activity, layout, links) {
            @Override
            public void onAdViewFailed(AdProvider provider) {
                failures++;
                super.onAdViewFailed(provider);
            }
        };
        for (AdProvider p : providers)
            am.withAdProvider(p);
        am.withLogging().manage();
        return am;
    }

    /**
     * Looks only at direct children, so ad views nested deeper are not counted.
     */
    static List<View> views(ViewGroup group, Class<?> type) {
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < group.getChildCount(); i++)
            if (type.isInstance(group.getChildAt(i)))
                out.add(group.getChildAt(i));
        return out;
    }

    @Test
    public void talriraAdsFromTheEngineStartOnceAndFallBack() throws Exception {
        Robolectric.buildActivity(JNIActivity.class).create();
        RelativeLayout root = (RelativeLayout) com.alnetia.tf.JNILib.root;
        // All three calls come before the looper runs. The test then requires exactly one AdMob
        // banner, left GONE, and never a "Starting without ads" line.
        TfTalriraAds.hideAds();
        TfTalriraAds.showAds();
        TfTalriraAds.startWithoutAds();
        Sandbox.idle();
        List<View> banners = views(root, com.google.android.gms.ads.AdView.class);
        assertEquals(1, banners.size());
        assertEquals(View.GONE, banners.get(0).getVisibility());
        assertTrue(Sandbox.logs("FsAdSdk").contains("Trying admob"));
        // AdMob's worker thread sets its load timeout a moment after loadAd; 60 s later the load fails.
        Sandbox.until(new Callable<Boolean>() {
            public Boolean call() {
                // Each try moves the looper clock 60 s ahead, so AdMob's timeout fires on the
                // first try after its worker has set it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
                return Sandbox.logs("FsAdSdk").contains("No ad provider left");
            }
        });
        List<String> log = Sandbox.logs("FsAdSdk");
        // The expected fallback: admob fails, talrira is tried and has no ad server, and then no
        // provider is left.
        assertTrue(log.toString(), log.containsAll(List.of("admob failed", "Trying talrira", "talrira - no ad server", "No ad provider left")));
        assertFalse(log.contains("Starting without ads"));
    }

    @Test
    public void providersAreTriedInOrderAndTheFirstThatLoadsIsShown() {
        // The empty publisher id makes the first view report noAdFound, which is the single
        // failure. The second provider's view loads and is the only banner left in the layout.
        AdManager am = manager(new AdProviderMobFox(""), new AdProviderMobFox("pub"));
        am.start();
        am.showAds();
        Sandbox.idle();
        List<View> banners = views(layout, AdView.class);
        assertEquals(1, failures);
        assertEquals(1, banners.size());
        assertEquals(View.VISIBLE, banners.get(0).getVisibility());
        am.hideAds();
        assertEquals(View.GONE, banners.get(0).getVisibility());
    }

    @Test
    public void withoutAdsNoAdIsCreated() {
        AdManager am = manager(new AdProviderMobFox("pub"));
        // Set before start, so no provider ever adds a view.
        am.withoutAds();
        am.start();
        Sandbox.idle();
        assertEquals(0, layout.getChildCount());
    }

    /**
     * True once the house-ad provider has either failed or put an ImageView in the layout.
     * Sandbox.until is needed because the server answers on another thread.
     */
    Callable<Boolean> settled() {
        return new Callable<Boolean>() {
            public Boolean call() { return failures > 0 || views(layout, ImageView.class).size() > 0; }
        };
    }

    @Test
    public void houseAdShowsWhereItsLinkMay() throws Exception {
        // Port 0 lets the server take any free port, and baseAddress() gives the address the
        // provider is pointed at.
        HouseAdServer server = new HouseAdServer(0, new File("stubs/housead"));
        try {
            canShow = true;
            AdManager am = manager(new AdProviderFs(links)).withBaseServerAddress(server.baseAddress());
            am.start();
            Sandbox.until(settled());
            View ad = views(layout, ImageView.class).get(0);
            assertEquals(View.VISIBLE, ad.getVisibility());
            ad.performClick();
            // With clickHandled false, clickAdWithLink doesn't take the click and the ad's market
            // link is opened; once it is true, no activity starts.
            assertEquals("market://details?id=com.talrira.house", shadowOf(activity).getNextStartedActivity().getDataString());
            clickHandled = true;
            ad.performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());

            // With canShow false, a fresh manager must leave the emptied layout empty.
            canShow = false;
            layout.removeAllViews();
            manager(new AdProviderFs(links)).withBaseServerAddress(server.baseAddress()).start();
            Sandbox.until(settled());
            assertEquals(0, layout.getChildCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void mobFoxBannerFollowsItsView() {
        // The anonymous subclass exposes refreshInternal as refresh(), and var keeps that added
        // method visible to the test.
        var mobFox = new AdProviderMobFox("pub") {
            void refresh() { refreshInternal(); }
        };
        AdManager am = manager(mobFox, new AdProviderMobFox("pub"));
        am.start();
        AdView view = (AdView) layout.getChildAt(0);
        // The view is added GONE and turns VISIBLE only once the looper runs its posted load.
        assertEquals(View.GONE, view.getVisibility());
        Sandbox.idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        // The adspace width times density, which is 1 in Robolectric's default configuration,
        // gives 320 px.
        assertEquals(320, view.getChildAt(0).getLayoutParams().width);
        am.onPause();
        assertEquals(View.GONE, view.getVisibility());
        am.onResume();
        assertEquals(View.VISIBLE, view.getVisibility());
        mobFox.hideInternal();
        assertEquals(View.GONE, view.getVisibility());
        mobFox.showInternal();
        assertEquals(View.VISIBLE, view.getVisibility());
        // A refresh swaps in a new view: the layout still has one visible child, but not the old
        // one.
        mobFox.refresh();
        Sandbox.idle();
        assertEquals(1, layout.getChildCount());
        assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
        assertNotSame(view, layout.getChildAt(0));
        mobFox.noAdFound();
        mobFox.adClosed(null, false);
        // noAdFound and adClosed together count one failure and leave the single view in place.
        assertEquals(1, failures);
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void statisticsCountPerNetworkUntilCleared() {
        // Builds a manager before the statistics calls, which this test relies on before it uses
        // AdStatisticRecorder.instance().
        manager();
        // Clears first because the recorder is shared, so earlier tests' counts would otherwise
        // show up.
        assertTrue(AdStatisticRecorder.instance().clearCounters());
        AdStatisticRecorder.instance().recordImpression("mobfox");
        AdStatisticRecorder.instance().recordImpression("mobfox");
        AdStatisticRecorder.instance().recordClick("admob");
        SharedPreferences stats = activity.getSharedPreferences("AD_STATS", Context.MODE_PRIVATE);
        // Counts are kept per network as JSON under "impressions" and "clicks" in the AD_STATS
        // preferences.
        assertEquals("{\"mobfox\":2}", stats.getString("impressions", null));
        assertEquals("{\"admob\":1}", stats.getString("clicks", null));
        assertTrue(AdStatisticRecorder.instance().clearCounters());
        // Clearing removes every key, not just the counts, and counting starts again at 1.
        assertTrue(stats.getAll().isEmpty());
        AdStatisticRecorder.instance().recordImpression("mobfox");
        assertEquals("{\"mobfox\":1}", stats.getString("impressions", null));
    }
}
