/*
 * Each create builds a fresh AdView and sizes it to the largest AdMob slot that fits the screen.
 * The view is added, hidden, at the bottom of the manager's layout, and then an ad is requested.
 * The load callback reports success only for the view still held, and a load failure passes
 * control to the manager's next provider. Opening the ad and leaving the app both count as clicks.
 * close destroys and removes the view, so the next create starts from nothing.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Banner provider backed by an AdMob AdView.
 */
public class AdProviderAdmob extends AdProvider {
    /**
     * Null before the first create and after close. The guarded methods then do nothing.
     */
    private AdView mAdView = null;
    private String mAdUnitId;

    // AdMob banner sizes sorted by most desired size in descending order
    private List<BannerSizes> bannerSizes = Arrays.asList(BannerSizes.BANNER_728X90, BannerSizes.BANNER_468X60, BannerSizes.BANNER_320X50);

    public AdProviderAdmob(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    protected void Initialize() {}

    @Override
    protected void createInternal(boolean isTest) {
        // Kept final so that the listener can compare its own view with mAdView once the load
        // finishes.
        final AdView view = new AdView(getActivity());
        mAdView = view;
        // Picks the size from the ordered list and converts it to {width, height} in dp for the
        // AdSize below.
        int[] bannerSize = getBannerSizeValues(getOptimalSlotSize(getActivity(), bannerSizes));
        view.setAdSize(new AdSize(bannerSize[0], bannerSize[1]));
        view.setAdUnitId(mAdUnitId);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Ignores a view that closeInternal has dropped.
                if (view != mAdView)
                    return;
                AdUtils.log(getName() + " - Ad Loaded");
                recordImpression();
                trackPageView("adreceived/admob");
                onAdViewSuccess();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdUtils.log(getName() + " - failed to load: " + errorCode);
                onAdViewFailed();
            }

            @Override
            public void onAdOpened() {
                recordClick();
            }

            @Override
            public void onAdLeftApplication() {
                recordClick();
            }
        });
        // Added hidden. The manager's onAdViewSuccess decides whether the view becomes visible.
        view.setVisibility(View.GONE);
        getAdTarget().addView(view, adParams);

        AdRequest.Builder request = new AdRequest.Builder();
        if (isTest)
            request.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        // Loading is asynchronous. The listener above reports the outcome later.
        view.loadAd(request.build());
        AdUtils.log(getName() + " - onProviderCreate");
    }

    @Override
    protected void pauseInternal() {
        if (mAdView != null)
            mAdView.pause();
    }

    @Override
    protected void resumeInternal() {
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    protected void closeInternal() {
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
            // Destroyed before being removed. Setting it to null makes later pause, hide and show
            // calls no-ops, and makes onAdLoaded ignore this view.
            mAdView.destroy();
            getAdTarget().removeView(mAdView);
            mAdView = null;
        }
    }

    @Override
    protected void hideInternal() {
        if (mAdView != null)
            mAdView.setVisibility(View.GONE);
    }

    @Override
    protected void showInternal() {
        if (mAdView != null)
            mAdView.setVisibility(View.VISIBLE);
    }
}
