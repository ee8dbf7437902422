/*
 * Fetches a house ad off the UI thread. First it requests an ad description from the manager's
 * base address, then it fetches the image that description names, reading each response whole into
 * memory. The result is handed to the UI thread. There, adReceived either builds a hidden,
 * clickable ImageView and reports success, or reports failure. Network, JSON and decoding errors,
 * and a missing server address, all end in onAdViewFailed, so the manager moves on to its next
 * provider.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.talrira.fsadsdk.advertising.LinkListener;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The Talrira house-ad provider. It asks the ad server at the manager's base address for an ad,
 * {"link": ..., "image": ...} with the image's address relative to the base, and shows the image
 * where the link listener allows. A tap gives the listener the link first; where it returns false
 * the link is opened here.
 */
public class AdProviderFs extends AdProvider {
    /**
     * Consulted twice: before the ad is shown, and again on every tap.
     */
    private final LinkListener mLinkListener;
    /**
     * Null until an ad has been received, and again after close.
     */
    private ImageView mAdView = null;

    public AdProviderFs(LinkListener linkListener) {
        mLinkListener = linkListener;
    }

    @Override
    public String getName() {
        return "talrira";
    }

    @Override
    protected void Initialize() {}

    @Override
    protected void createInternal(boolean isTest) {
        final String base = manager.getBaseAddress();
        // With no address the failure is reported inside create(), so the manager has already
        // moved to the next provider by the time create() returns.
        if (base == null || base.length() == 0) {
            AdUtils.log(getName() + " - no ad server");
            onAdViewFailed();
            return;
        }
        // The network calls run on a new thread for each create.
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL baseUrl = new URL(base);
                    // Resolved relative to the base, so the trailing slash matters. A base of
                    // .../sdk/ gives .../sdk/api/ad, while .../sdk gives .../api/ad. The package
                    // name is URL-encoded as UTF-8.
                    JSONObject ad = new JSONObject(new String(read(new URL(baseUrl,
                            "api/ad?package=" + URLEncoder.encode(manager.getPackageName(), "UTF-8"))), "UTF-8"));
                    final String link = ad.getString("link");
                    // The image address is also resolved against the base. An absolute address is
                    // used as it stands.
                    byte[] image = read(new URL(baseUrl, ad.getString("image")));
                    // decodeByteArray returns null for data it can't decode. adReceived treats a
                    // null bitmap as a failure.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                    // Views and the manager are touched only on the UI thread, so both outcomes
                    // are posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() { adReceived(link, bitmap); }
                    });
                } catch (Exception e) {
                    // Also catches a JSONException for a missing link or image key, and a
                    // MalformedURLException for a bad base.
                    AdUtils.log(getName() + " - no ad: " + e);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() { onAdViewFailed(); }
                    });
                }
            }
        }).start();
    }

    private static byte[] read(URL url) throws Exception {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }

    private void adReceived(final String link, Bitmap bitmap) {
        // An undecodable image, or a link the listener rejects, is reported as a failure so the
        // next provider is tried.
        if (bitmap == null || !mLinkListener.canShowAdWithLink(link)) {
            AdUtils.log(getName() + " - ad not shown: " + link);
            onAdViewFailed();
            return;
        }
        mAdView = new ImageView(getActivity());
        mAdView.setImageBitmap(bitmap);
        // Added hidden, like the AdMob view. The manager decides whether it becomes visible.
        mAdView.setVisibility(View.GONE);
        mAdView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                recordClick();
                // The listener handles the tap first. Only when it returns false does the provider
                // open the link with an ACTION_VIEW intent.
                if (!mLinkListener.clickAdWithLink(link))
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
        getAdTarget().addView(mAdView, adParams);
        AdUtils.log(getName() + " - Ad Loaded");
        recordImpression();
        trackPageView("adreceived/talrira");
        onAdViewSuccess();
    }

    @Override
    protected void pauseInternal() {}

    @Override
    protected void resumeInternal() {}

    @Override
    protected void closeInternal() {
        // Removing the view and clearing the field makes later hide and show calls no-ops.
        if (mAdView != null) {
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
