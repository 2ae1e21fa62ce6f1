/*
 * Stand-in for the Facebook Audience Network SDK, whose ad service can't be reached here. It
 * fetches and shows nothing: loadAd() reports onAdLoaded half a second later on the main thread,
 * and show() reports the ad as displayed and then dismissed, each logged. After destroy() it
 * reports nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private static final String TAG = "InterstitialAd";
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd " + placementId);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        }, 500);
    }

    /**
     * Calls onInterstitialDisplayed and onInterstitialDismissed at once, whereas the SDK reports
     * dismissal only after the user closes the shown ad.
     */
    public boolean show() {
        Log.i(TAG, "show " + placementId);
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
