// Stand-in for the Unity Ads SDK (an ad service): acts as a provider that always has an ad.
// initialize makes ready every placement that isReady was asked about and reports each; showing a
// ready placement logs it and reports the video started and completed.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INTERNAL_ERROR }

    private static final Set<String> asked = new LinkedHashSet<String>();
    private static final Set<String> ready = new LinkedHashSet<String>();
    private static IUnityAdsListener listener;

    public static boolean isReady(String placementId) {
        if (!placementId.isEmpty()) {
            asked.add(placementId);
        }
        return ready.contains(placementId);
    }

    /**
     * Ignores gameId and testMode, which real Unity Ads uses to reach its servers.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityListener,
                                  boolean testMode) {
        listener = unityListener;
        for (String placementId : asked) {
            ready.add(placementId);
            listener.onUnityAdsReady(placementId);
        }
    }

    public static void show(Activity activity, String placementId) {
        if (ready.contains(placementId)) {
            Log.i("UnityAds", "video shown: " + placementId);
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, UnityAds.FinishState.COMPLETED);
        }
    }

}
