package com.adsdk.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

/**
 * Stand-in for the MobFox SDK (not served): no network. Once the main looper runs it loads a
 * placeholder ad of the adspace size, or finds no ad when the publisher id is empty; a load waits
 * while the view is paused. A tap on the ad is a click.
 */
public class AdView extends RelativeLayout {
    private final String publisherId;
    private AdListener listener;
    private int width = 320, height = 50;
    private boolean paused = false, loadPending = true;

    public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation, boolean animation) {
        super(context);
        this.publisherId = publisherId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { load(); }
        });
    }

    public void setAdspaceWidth(int width) { this.width = width; }
    public void setAdspaceHeight(int height) { this.height = height; }
    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void pause() { paused = true; }

    public void resume() {
        paused = false;
        load();
    }

    private void load() {
        if (paused || !loadPending || listener == null)
            return;
        loadPending = false;
        if (publisherId == null || publisherId.length() == 0) {
            listener.noAdFound();
            return;
        }
        TextView ad = new TextView(getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0, 90, 160));
        float density = getResources().getDisplayMetrics().density;
        addView(ad, new LayoutParams((int) (width * density), (int) (height * density)));
        ad.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.adClicked();
            }
        });
        listener.adLoadSucceeded(new Ad());
    }
}
