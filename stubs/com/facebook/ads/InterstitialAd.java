// Stand-in for the Facebook Audience Network SDK's InterstitialAd (an ad service): acts as a
// provider that always has an ad. Loading reports loaded; showing uses the loaded ad up, logs the
// placement and reports it displayed.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the ad loaded at once, on the calling thread, whereas the real SDK loads it over the
     * network.
     */
    public void loadAd() {
        loaded = true;
        listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.i("FacebookAds", "interstitial shown: " + placementId);
        listener.onInterstitialDisplayed(this);
    }

    public void destroy() {
        loaded = false;
    }

}
