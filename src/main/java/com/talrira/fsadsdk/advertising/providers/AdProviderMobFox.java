/*
 * Wraps a third-party banner view as an AdProvider. createInternal builds the view at a size
 * chosen from bannerSizes, hides it and adds it to the ad target; the SDK's listener callbacks
 * then feed success, failure, impressions and clicks back to the base class. Pause, resume, show
 * and hide act on the view while it exists; close detaches and drops it, and refresh closes and
 * creates anew. A per-view flag keeps failure from being reported more than once by the no-ad and
 * closed callbacks.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.graphics.Color;
import android.view.View;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdProviderMobFox extends AdProvider implements AdListener {
    /**
     * Null before createInternal and after closeInternal; each method that uses it checks for null
     * first.
     */
    private AdView mMobFoxView = null;
    /**
     * Set once noAdFound or adClosed has reported failure, so a second such callback adds no
     * further report; createInternal resets it for each new view.
     */
    private boolean mAdFailCalled = false;
    private String mMobFoxPublisherId;

    // MobFox banner groups sorted by most desired size in descending order
    private List<BannerSizes> bannerSizes = new ArrayList<BannerSizes>(Arrays.asList(BannerSizes.BANNER_728X90, BannerSizes.BANNER_320X50, BannerSizes.BANNER_300X50, BannerSizes.BANNER_216X36));

    public AdProviderMobFox(String mobFoxPublisherId) {
        mMobFoxPublisherId = mobFoxPublisherId;
    }

    @Override
    public String getName() {
        return "mobfox";
    }

    @Override
    protected void Initialize() {}

    @SuppressWarnings("deprecation")
    @Override
    public void createInternal(boolean isTest) {
        try {
            mMobFoxView = new AdView(getActivity(), "http://my.mobfox.com/request.php", mMobFoxPublisherId, false, false);
            BannerSizes optimizedBannerSize = getOptimalSlotSize(getActivity(), bannerSizes);

            // getBannerSizeValues yields width then height for the chosen size, which become the
            // requested ad space.
            int[] bannerSize = getBannerSizeValues(optimizedBannerSize);
            int bannerWidth = bannerSize[0];
            int bannerHeight = bannerSize[1];
            
            AdUtils.log("MobFox banner size optimized to: " + optimizedBannerSize.toString());
            mMobFoxView.setBackgroundColor(Color.TRANSPARENT);
            mMobFoxView.setAdspaceWidth(bannerWidth);
            mMobFoxView.setAdspaceHeight(bannerHeight);

            mMobFoxView.setAdListener(this);
            // The view starts hidden; only showInternal makes it visible.
            mMobFoxView.setVisibility(View.GONE);
            mAdFailCalled = false;
            
            getAdTarget().addView(mMobFoxView, adParams);

            AdUtils.log(getName() + " - onProviderCreate");
        } catch (Exception e) {
            // Any failure while building or attaching the view is reported as an ad failure rather
            // than thrown.
            onAdViewFailed();
        }
    }

    @Override
    public void pauseInternal() {
        // Pausing with no view counts as a failure, whereas hideInternal with no view only logs.
        if (mMobFoxView == null) {
            onAdViewFailed();
            AdUtils.log("Can't pause mobfox, view null");
        }else {
            mMobFoxView.pause();
            hide();
            AdUtils.log("Mobfox paused");
        }
    }

    @Override
    protected void resumeInternal() {
        if(mMobFoxView != null) {
            mMobFoxView.resume();
            show();
            AdUtils.log("Mobfox resumed");
        }else {
            AdUtils.log("Can't resume mobfox, view null");
            onAdViewFailed();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void closeInternal() {
        if (mMobFoxView != null) {
            // Detach the listener and take the view out of the layout before dropping it, so that
            // later callbacks no longer reach this provider.
            mMobFoxView.setAdListener(null);
            mMobFoxView.setVisibility(View.GONE);
            mMobFoxView.pause();
            getAdTarget().removeView(mMobFoxView);
            mMobFoxView = null;
        } else {
            AdUtils.log("Can't close mobfox, already gone");
        }
    }

    @Override
    public void adClicked() {
        recordClick();
    }

    @Override
    public void adClosed(Ad ad, boolean completed) {
        AdUtils.log(getName() + " - Ad closed");
        // A closed ad is treated as a failure too, and shares the once-only flag with noAdFound.
        if (!mAdFailCalled) {
            onAdViewFailed();
            mAdFailCalled = true;
        }
    }

    @Override
    public void adLoadSucceeded(Ad ad) {
        // With no view, the load is ignored and neither an impression nor a success is recorded.
        if(mMobFoxView == null) {
            AdUtils.log("Can't load mobfox, view null");
            return;
        }
        AdUtils.log(getName() + " - Ad Loaded");
        recordImpression();
        trackPageView("adreceived/mobfox");
        onAdViewSuccess();
    }

    @Override
    public void adShown(Ad ad, boolean succeeded) {
        
    }

    @Override
    public void noAdFound() {
        AdUtils.log(getName() + " - No ad found");
        if (!mAdFailCalled) {
            onAdViewFailed();
            mAdFailCalled = true;
        }
    }

    @Override
    public void hideInternal() {
        if(mMobFoxView != null) {
            AdUtils.log("MobFox hide");
            mMobFoxView.setVisibility(View.GONE);
        }else {
            AdUtils.log("Can't hide mobfox, view null");
        }
    }

    @Override
    public void showInternal() {
        if(mMobFoxView != null) {
            AdUtils.log("MobFox show");
            mMobFoxView.setVisibility(View.VISIBLE);
        }else {
            AdUtils.log("Can't show mobfox, view null");
            onAdViewFailed();
        }
    }

    @Override
    protected void refreshInternal() {
        // Refresh closes the current view and builds a whole new one through createInternal.
        closeInternal();
        // The new view resets mAdFailCalled, so a refreshed banner can report failure again.
        createInternal(testMode);
    }
}
