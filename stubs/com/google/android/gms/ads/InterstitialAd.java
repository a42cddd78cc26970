package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK's interstitial (ad service, not rebuilt): no network; a load succeeds
 * at once and show reports the ad as opened.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null)
            listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded && listener != null)
            listener.onAdOpened();
    }
}
