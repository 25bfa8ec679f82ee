// Stand-in for the AdMob SDK's InterstitialAd (an ad service): acts as a provider that always has
// an ad. Loading reports loaded through the main looper; showing uses the loaded ad up, logs the
// ad unit and reports it opened.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows even when no ad is loaded, unlike AdMob, which then shows nothing.
     */
    public void show() {
        loaded = false;
        Log.i("AdMob", "interstitial shown: " + adUnitId);
        listener.onAdOpened();
    }

}
