/*
 * Loads and shows interstitial ads from AdMob, Facebook Audience Network or Unity Ads. The network
 * is picked by comparing adType with three network names that init reads from the "alas"
 * SharedPreferences. loadAd loads an ad and shows it as soon as the network reports it loaded.
 * loadAdLogged preloads into separate Logged/Alt fields, which isAdReady checks and
 * showAdThenLaunch later shows. Show and click counts are kept per day in the same preferences,
 * and shouldShowAd paces shows with a per-state call counter. All state is static, so init and
 * setAdType must run before the load and show methods. The aid != 0 path first starts the revoked
 * activity, and its result must reach onActivityResult before showLoadedAd displays the ad.
 */
package com.hd.fractalwallpaper.image.cool.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.sql.Date;

/**
 * All members are static, so one set of ad objects, placements and preference handles is shared by
 * every activity in the process, and each call overwrites what the previous one left behind.
 */
public class AdManager {

    /**
     * Lowercased network name from setAdType. Every load, readiness, show and destroy branch
     * compares it with admobType, facebookType and unityType in that order, so the first equal
     * name wins.
     */
    private static String adType;
    /**
     * Network names read once by init. String.equals is case-sensitive and adType is lowercased,
     * so only names stored in lowercase can be matched.
     */
    private static String admobType;
    private static String facebookType;
    private static String unityType;

    /**
     * Unity ids are split from an id of the form game#placement. The Alt pair belongs to the
     * loadAdLogged path and the plain pair to loadAd, so the two paths can hold different
     * placements at once.
     */
    public static String unityGameIdAlt = "";
    public static String unityGameId = "";
    public static String unityPlacementIdAlt = "";
    public static String unityPlacementId = "";

    /**
     * Ad built by loadAd and shown by showLoadedAd when showImmediately is true.
     */
    private static InterstitialAd admobAd;
    /**
     * One request object is shared by both AdMob paths and rebuilt on every load.
     */
    private static AdRequest adRequest;
    /**
     * Preloaded AdMob ad from loadAdLogged. isAdReady checks this instance, and showLoadedAd uses
     * it when showImmediately is false.
     */
    public static InterstitialAd admobAdLogged;
    /**
     * Set true by showAd and false by showAdThenLaunch. showLoadedAd reads it later, possibly
     * after the revoked activity returns, to pick the immediate or the preloaded ad, so the most
     * recent show call decides which one appears.
     */
    private static boolean showImmediately;

    /**
     * Activity of the most recent load. isAdReady and showAdThenLaunch compare its local class
     * name with the caller's, and the load callbacks show ads on it.
     */
    private static Activity currentActivity;
    /**
     * Set only by showAdThenLaunch; it starts the revoked activity and supplies the class name for
     * the activity check.
     */
    private static Activity requestActivity;
    private static Context appContext;

    private static com.facebook.ads.InterstitialAd facebookAd;
    private static com.facebook.ads.InterstitialAd facebookAdLogged;

    /**
     * Read by the loadAd click callbacks at the moment a click happens, not when the ad was
     * loaded. A later loadAd therefore changes the placement under which an earlier ad's clicks
     * are counted.
     */
    public static String placementKey;
    public static String placementKeyAlt;
    public static String lastPlacement;
    public static String placementName;

    private static Context context;
    /**
     * Reassigned by almost every method. Listeners read whatever value is current when they fire,
     * and showLoadedAd depends on an earlier call having set it.
     */
    private static SharedPreferences prefs;
    /**
     * Fallback text for the request-code preference; init parses it as an int.
     */
    private static String defaultNumber;
    private static String errorSuffix;
    /**
     * Request code for starting the revoked activity. onActivityResult compares it to recognise
     * that activity's result.
     */
    private static int revokedRequestCode;

    private static String emptyString;
    private static String dateSeparator;
    /**
     * Incremented by each load call and reset only in init's first run. While it is zero,
     * isAdReady reports false.
     */
    private static int adRequestCount;

    /**
     * Lowercases the name so it can be compared with the stored network names. A null type throws
     * NullPointerException here, because this line has no try block.
     */
    public static void setAdType(String type){
        adType = type.toLowerCase();
    }

    /**
     * Runs its body once per process: after the first call facebookType holds the string getString
     * returned, so later calls skip reloading. init must run before any date-keyed method, because
     * those pass dateSeparator to String.replace, which throws on null.
     */
    public static void init(Activity activity){

        if (facebookType == null){
            prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);

            adRequestCount = 0;

            emptyString = "";
            errorSuffix = prefs.getString("rough", emptyString);
            defaultNumber = prefs.getString("speedway", emptyString);
            facebookType = prefs.getString("finn", emptyString);
            admobType = prefs.getString("spring", emptyString);
            unityType = prefs.getString("aria", emptyString);

            // A missing "upgraded" value falls back to the "speedway" value. If that text is not a
            // decimal integer, parseInt throws NumberFormatException, which reaches init's caller.
            revokedRequestCode = Integer.parseInt(prefs.getString("upgraded", defaultNumber));

            // java.sql.Date.toString yields yyyy-mm-dd, so removing this separator gives yyyymmdd
            // for the per-day counter keys.
            dateSeparator = "-";
        }
    }

    /**
     * Builds the key "mobiles" + yyyymmdd + placement for today in the default time zone and
     * returns 0 when nothing was counted. Each new day reads a new key, so the count effectively
     * restarts daily. showAd and showAdThenLaunch increment these counters.
     */
    public static long getShownCount(Activity activity, String placement){
        String today = new Date(System.currentTimeMillis()).toString();

        String key = "mobiles" + today.replace(dateSeparator, emptyString) + placement;

        prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    /**
     * Same key scheme as getShownCount with the "miranda" prefix. The click callbacks in both load
     * methods increment these counters.
     */
    public static long getClickCount(Activity activity, String placement){
        String today = new Date(System.currentTimeMillis()).toString();

        String key = "miranda" + today.replace(dateSeparator, emptyString) + placement;

        prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    /**
     * Increments and saves the call counter for this state before deciding, so a call that returns
     * false still advances it. The counter key has no date, so it keeps growing across days.
     * Example with from=2, interval=3 and a show count below until: calls 1 and 2 give false, call
     * 3 gives remainder 0 and true, calls 4 and 5 give remainders 1 and 2 and false, and call 6
     * gives true. An interval of 0 throws ArithmeticException, and a null argument throws
     * NullPointerException on unboxing.
     */
    public static Boolean shouldShowAd(Activity activity, String state, Long from, Long interval, Long until){

        Long callCount;

        prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        String callCountKey = "diagnosed" + state;
        callCount = prefs.getLong(callCountKey, 0) + 1;

        edit.putLong(callCountKey, callCount);
        edit.apply();

        // apply() updates the in-memory preferences at once, so this re-read already sees the new
        // call count even if the disk write is still pending.
        prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);
        Long showCount = prefs.getLong("rockport" + state, 0);

        // Distance past the starting call, less one, so the first call after from gives 0 and
        // shows.
        Long remainder = (callCount - from) - 1;

        if (
                callCount > from
                        &&
                        remainder % interval == 0
                        &&
                        showCount < until
                )
        {
            return true;
        }else{
            return false;
        }

    }

    /**
     * Records the placement and activity in shared fields, counts the request, then builds and
     * loads an ad for the selected network. Each network's loaded or ready callback calls showAd,
     * so the ad appears as soon as it arrives. Any exception in setup is printed and, when the
     * "indra" flag is set, shown as a toast.
     */
    public static void loadAd(
            final String id,
            final Activity activity,
            final Long aid,
            final String placement
    ) {

        prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);

        try{

            currentActivity = activity;
            context = activity;
            placementKey = placement;
            lastPlacement = placement;

            adRequestCount += 1;

            // When adType matches none of the three names, no branch runs and nothing is loaded.
            if (adType.equals(admobType)){
                admobAd = new InterstitialAd(activity);
                admobAd.setAdUnitId(id);
                adRequest = new AdRequest.Builder().build();
                admobAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        // Code to be executed when an ad finishes loading.
                        if (admobAd != null) {
                            // Shows on currentActivity, which is the activity of the most recent
                            // load call rather than necessarily the one passed here.
                            AdManager.showAd(currentActivity, aid, placement);
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        System.out.println(Integer.toString(errorCode) + errorSuffix);
                        // Every error toast in this class depends on the "indra" boolean
                        // preference. With it unset, errors only reach the console or log.
                        if (prefs.getBoolean("indra", false)){
                            Toast.makeText(context, Integer.toString(errorCode) + errorSuffix, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {


                    }

                    // Leaving the app after tapping the ad is counted as a click. Two counters go
                    // up: one for the placement current at click time and one keyed by the
                    // "operation" preference string that totals all placements.
                    @Override
                    public void onAdLeftApplication() {
                        // Log clicked successfully

                        SharedPreferences.Editor editor = prefs.edit();
                        String today = new Date(System.currentTimeMillis()).toString();

                        // Log times clicked for specific placement
                        String counterKey = "miranda" + today.replace(dateSeparator, emptyString) + placementKey;
                        Long counter = prefs.getLong(counterKey, 0);
                        editor.putLong(counterKey, counter + 1);

                        // Log times clicked for all placements
                        counterKey = "miranda" + today.replace(dateSeparator, emptyString) + prefs.getString("operation", emptyString);
                        counter = prefs.getLong(counterKey, 0);
                        editor.putLong(counterKey, counter + 1);

                        editor.apply();

                        // Refreshes the shared handle from the latest activity after writing, so
                        // later code reads the same preferences file through currentActivity.
                        prefs = currentActivity.getSharedPreferences("alas", Context.MODE_PRIVATE);

                    }

                });
                // Loading is asynchronous: this returns at once, and the listener above fires
                // later.
                admobAd.loadAd(adRequest);

            }else if(adType.equals(facebookType)){
                // The Facebook ad takes its placement id directly in the constructor instead of
                // through a setter.
                facebookAd = new com.facebook.ads.InterstitialAd(activity, id);
                facebookAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        System.out.println(adError.getErrorMessage());
                        if (prefs.getBoolean("indra", false)){
                            Toast.makeText(context, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Guards against a destroyAd call between the load request and this
                        // callback.
                        if (facebookAd != null) {
                            AdManager.showAd(currentActivity, aid, placement);
                        }
                    }

                    // Counted with the same two per-day counters as the AdMob click above.
                    @Override
                    public void onAdClicked(Ad ad) {
                        // Log clicked successfully

                        SharedPreferences.Editor editor = prefs.edit();
                        String today = new Date(System.currentTimeMillis()).toString();

                        // Log times clicked for specific placement
                        String counterKey = "miranda" + today.replace(dateSeparator, emptyString) + placementKey;
                        Long counter = prefs.getLong(counterKey, 0);
                        editor.putLong(counterKey, counter + 1);

                        // Log times clicked for all placements
                        counterKey = "miranda" + today.replace(dateSeparator, emptyString) + prefs.getString("operation", emptyString);
                        counter = prefs.getLong(counterKey, 0);
                        editor.putLong(counterKey, counter + 1);

                        editor.apply();

                        prefs = currentActivity.getSharedPreferences("alas", Context.MODE_PRIVATE);

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                });
                facebookAd.loadAd();

            }else if(adType.equals(unityType)){
                // "g#p" splits into two parts and is used. "g", "a#b#c" or "g#" (String.split
                // drops trailing empty strings) give a length other than 2 and fall to the toast
                // in the else branch.
                String[] unityDetails = id.split("#");

                // Cleared first so a malformed id does not leave the previous game and placement
                // in place.
                unityGameId = "";
                unityPlacementId = "";

                if (unityDetails.length == 2) {
                    unityGameId = unityDetails[0];
                    unityPlacementId = unityDetails[1];

                    // Initialisation and its listener are registered only while this placement is
                    // not yet ready.
                    if (!UnityAds.isReady(unityPlacementId)) {
                        UnityAds.initialize(currentActivity, unityGameId, new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsReady(String zone) {
                                // The ready callback can fire for any placement of the game, so
                                // only the one stored here triggers a show.
                                if (zone.equals(unityPlacementId)) {
                                    AdManager.showAd(currentActivity, aid, placement);
                                }
                            }

                            @Override
                            public void onUnityAdsStart(String zone) {

                            }

                            @Override
                            public void onUnityAdsFinish(String zone, UnityAds.FinishState result) {
                                // A completed video and one that ended with an error both
                                // increment the click counters; a skipped video leaves them
                                // unchanged.
                                if (result == UnityAds.FinishState.COMPLETED) {
                                    // Code to execute when the video ad completes.

                                    // Log clicked successfully

                                    SharedPreferences.Editor editor = prefs.edit();
                                    String today = new Date(System.currentTimeMillis()).toString();

                                    // Log times clicked for specific placement
                                    String counterKey = "miranda" + today.replace(dateSeparator, emptyString) + placementKey;
                                    Long counter = prefs.getLong(counterKey, 0);
                                    editor.putLong(counterKey, counter + 1);

                                    // Log times clicked for all placements
                                    counterKey = "miranda" + today.replace(dateSeparator, emptyString) + prefs.getString("operation", emptyString);
                                    counter = prefs.getLong(counterKey, 0);
                                    editor.putLong(counterKey, counter + 1);

                                    editor.apply();

                                    prefs = currentActivity.getSharedPreferences("alas", Context.MODE_PRIVATE);

                                    // Do not count a skipped video as a click.
                                    // Indicates that the user skipped the video ad
                                } else if (result == UnityAds.FinishState.SKIPPED){

                                }else if (result == UnityAds.FinishState.ERROR){
                                    // Log clicked successfully

                                    SharedPreferences.Editor editor = prefs.edit();
                                    String today = new Date(System.currentTimeMillis()).toString();

                                    // Log times clicked for specific placement
                                    String counterKey = "miranda" + today.replace(dateSeparator, emptyString) + placementKey;
                                    Long counter = prefs.getLong(counterKey, 0);
                                    editor.putLong(counterKey, counter + 1);

                                    // Log times clicked for all placements
                                    counterKey = "miranda" + today.replace(dateSeparator, emptyString) + prefs.getString("operation", emptyString);
                                    counter = prefs.getLong(counterKey, 0);
                                    editor.putLong(counterKey, counter + 1);

                                    editor.apply();

                                    prefs = currentActivity.getSharedPreferences("alas", Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                                System.out.println(message);
                                if (prefs.getBoolean("indra", false)){
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                }
                            }

                        }, prefs.getBoolean("indra", false));
                    }
                }else{
                    // Reached when the Unity id does not split into exactly two parts. The toast
                    // text comes from the "seller" preference.
                    if (prefs.getBoolean("indra", false)){
                        Toast.makeText(context, prefs.getString("seller", emptyString), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }catch(Exception e){

            // Any failure during setup, including a null adType from a missing setAdType, lands
            // here; the method does not rethrow.
            System.out.println(e.getMessage());
            if (prefs.getBoolean("indra", false)){
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Mirrors loadAd but stores the ad in the Logged and Alt fields, and its loaded or ready
     * callbacks do nothing. The ad stays loaded until isAdReady reports it and showAdThenLaunch,
     * via showLoadedAd with showImmediately false, displays it. Unlike loadAd, an unknown network
     * here gets the "seller" toast, while a malformed Unity id gets no message.
     */
    public static void loadAdLogged(
            final String id,
            final Activity activity,
            final String placement
    ) {

        prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);

        try{

            currentActivity = activity;
            context = activity;
            // Uses the separate Alt placement field so a concurrent loadAd does not overwrite the
            // placement these clicks are logged under.
            placementKeyAlt = placement;
            lastPlacement = placement;

            adRequestCount += 1;

            if (adType.equals(admobType)){
                admobAdLogged = new InterstitialAd(activity);
                admobAdLogged.setAdUnitId(id);
                adRequest = new AdRequest.Builder().build();
                admobAdLogged.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        Log.e("rhino", Integer.toString(errorCode) + errorSuffix);
                        if (prefs.getBoolean("indra", false)){
                            Toast.makeText(context, Integer.toString(errorCode) + errorSuffix, Toast.LENGTH_LONG).show();
                        }
                    }

                    // Clicks on the preloaded ad are counted under placementKeyAlt, so they stay
                    // separate from the loadAd placement.
                    @Override
                    public void onAdLeftApplication() {
                        // Log clicked successfully

                        SharedPreferences.Editor editor = prefs.edit();
                        String today = new Date(System.currentTimeMillis()).toString();

                        // Log times clicked for specific placement
                        String counterKey = "miranda" + today.replace(dateSeparator, emptyString) + placementKeyAlt;
                        Long counter = prefs.getLong(counterKey, 0);
                        editor.putLong(counterKey, counter + 1);

                        // Log times clicked for all placements
                        counterKey = "miranda" + today.replace(dateSeparator, emptyString) + prefs.getString("operation", emptyString);
                        counter = prefs.getLong(counterKey, 0);
                        editor.putLong(counterKey, counter + 1);

                        editor.apply();

                        prefs = currentActivity.getSharedPreferences("alas", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdClosed() {

                    }

                    // Left empty so a finished load does not show the ad; readiness is polled
                    // through isAdReady.
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                });
                admobAdLogged.loadAd(adRequest);

            }else if(adType.equals(facebookType)){
                facebookAdLogged = new com.facebook.ads.InterstitialAd(activity, id);
                facebookAdLogged.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // The error suffix preference is appended to the log line only, not to the
                        // toast.
                        Log.e("rhino", adError.getErrorMessage() + errorSuffix);
                        if (prefs.getBoolean("indra", false)){
                            Toast.makeText(context, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    // Same two per-day click counters, keyed by the preloaded placement.
                    @Override
                    public void onAdClicked(Ad ad) {
                        // Log clicked successfully

                        SharedPreferences.Editor editor = prefs.edit();
                        String today = new Date(System.currentTimeMillis()).toString();

                        // Log times clicked for specific placement
                        String counterKey = "miranda" + today.replace(dateSeparator, emptyString) + placementKeyAlt;
                        Long counter = prefs.getLong(counterKey, 0);
                        editor.putLong(counterKey, counter + 1);

                        // Log times clicked for all placements
                        counterKey = "miranda" + today.replace(dateSeparator, emptyString) + prefs.getString("operation", emptyString);
                        counter = prefs.getLong(counterKey, 0);
                        editor.putLong(counterKey, counter + 1);

                        editor.apply();

                        prefs = currentActivity.getSharedPreferences("alas", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                });
                facebookAdLogged.loadAd();

            }else if(adType.equals(unityType)){
                // Same game#placement parsing as loadAd, written into the Alt fields.
                String[] unityDetails = id.split("#");

                unityGameIdAlt = "";
                unityPlacementIdAlt = "";

                if (unityDetails.length == 2) {
                    unityGameIdAlt = unityDetails[0];
                    unityPlacementIdAlt = unityDetails[1];

                    if (!UnityAds.isReady(unityPlacementIdAlt)) {
                        UnityAds.initialize(currentActivity, unityGameIdAlt, new IUnityAdsListener() {
                            // No show here; isAdReady polls UnityAds.isReady on the Alt placement.
                            @Override
                            public void onUnityAdsReady(String zone) {

                            }

                            @Override
                            public void onUnityAdsStart(String zone) {

                            }

                            @Override
                            public void onUnityAdsFinish(String zone, UnityAds.FinishState result) {
                                // As in loadAd, completed and error finishes count as clicks and
                                // skipped ones do not.
                                if (result == UnityAds.FinishState.COMPLETED) {
                                    // Code to execute when the video ad completes.

                                    // Log clicked successfully

                                    SharedPreferences.Editor editor = prefs.edit();
                                    String today = new Date(System.currentTimeMillis()).toString();

                                    // Log times clicked for specific placement
                                    String counterKey = "miranda" + today.replace(dateSeparator, emptyString) + placementKeyAlt;
                                    Long counter = prefs.getLong(counterKey, 0);
                                    editor.putLong(counterKey, counter + 1);

                                    // Log times clicked for all placements
                                    counterKey = "miranda" + today.replace(dateSeparator, emptyString) + prefs.getString("operation", emptyString);
                                    counter = prefs.getLong(counterKey, 0);
                                    editor.putLong(counterKey, counter + 1);

                                    editor.apply();

                                    prefs = currentActivity.getSharedPreferences("alas", Context.MODE_PRIVATE);

                                    // Do not count a skipped video as a click.
                                    // Indicates that the user skipped the video ad
                                } else if (result == UnityAds.FinishState.SKIPPED){

                                }else if (result == UnityAds.FinishState.ERROR){
                                    // Log clicked successfully

                                    SharedPreferences.Editor editor = prefs.edit();
                                    String today = new Date(System.currentTimeMillis()).toString();

                                    // Log times clicked for specific placement
                                    String counterKey = "miranda" + today.replace(dateSeparator, emptyString) + placementKeyAlt;
                                    Long counter = prefs.getLong(counterKey, 0);
                                    editor.putLong(counterKey, counter + 1);

                                    // Log times clicked for all placements
                                    counterKey = "miranda" + today.replace(dateSeparator, emptyString) + prefs.getString("operation", emptyString);
                                    counter = prefs.getLong(counterKey, 0);
                                    editor.putLong(counterKey, counter + 1);

                                    editor.apply();

                                    prefs = currentActivity.getSharedPreferences("alas", Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                                System.out.println(message);
                                if (prefs.getBoolean("indra", false)){
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                }
                            }

                        }, prefs.getBoolean("indra", false));
                    }
                }

            }else{
                if (prefs.getBoolean("indra", false)){
                    Toast.makeText(context, context.getSharedPreferences("alas", Context.MODE_PRIVATE).getString("seller", emptyString), Toast.LENGTH_LONG).show();
                }
            }
        }catch(Exception e){

            System.out.println(e.getMessage());
            // Logged with the error suffix and printed, so both console and log get the message.
            Log.e("rhino", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("indra", false)){
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Returns true only when both activities exist and share a local class name, at least one load
     * has been requested, and the preloaded Logged/Alt ad of the selected network is loaded. The
     * ad created by loadAd is not checked. An unknown network or any exception gives false.
     */
    public static boolean isAdReady(Activity activity) {

        if (currentActivity == null) {
            return false;
        }else if(activity == null){
            return false;
        }

        prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);

        // An ad loaded while a different activity class was current counts as not ready for this
        // caller.
        if (!currentActivity.getLocalClassName().equals(activity.getLocalClassName())) {
            return false;
        }

        try{

            if (adRequestCount == 0) {
                return false;
            }else if (adType.equals(admobType)){
                if (admobAdLogged == null) {
                    return false;
                }else{
                    return admobAdLogged.isLoaded();
                }
            }else if (adType.equals(facebookType)){
                if (facebookAdLogged == null) {
                    return false;
                }else{
                    return facebookAdLogged.isAdLoaded();
                }
            }else if(adType.equals(unityType)){
                // For Unity, readiness is asked of the SDK by placement id, so no ad object is
                // needed.
                return UnityAds.isReady(unityPlacementIdAlt);
            }else{
                if (prefs.getBoolean("indra", false)) {
                    Toast.makeText(activity, prefs.getString("seller", emptyString), Toast.LENGTH_LONG).show();
                }
                return false;
            }

        }catch (Exception e){
            Log.e("rhino", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("indra", false)) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return false;
        }

    }

    /**
     * Shows the preloaded ad: it clears showImmediately so showLoadedAd picks the Logged/Alt
     * instance. If currentActivity is null, the class-name check throws and the catch only logs.
     * After the activity check, it increments the shown counters before anything is displayed.
     * With aid != 0 the ad waits for the revoked activity's result, otherwise it is shown at once.
     */
    public static void showAdThenLaunch(
            final Activity activity,
            final long aid,
            final String placement
    ){

        prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);
        showImmediately = false;

        try{

            requestActivity = activity;
            appContext = activity.getApplicationContext();

            // A caller whose class differs from the one that loaded the ad gets the "neelambar"
            // message and returns before any counter changes.
            if (!currentActivity.getLocalClassName().equals(requestActivity.getLocalClassName())) {
                if (prefs.getBoolean("indra", false)) {
                    Toast.makeText(appContext, prefs.getString("neelambar", emptyString), Toast.LENGTH_LONG).show();
                }
                return;
            }

            placementName = placement;

            // Today's shown count for this placement and for the "operation" total go up by one
            // here, whether or not the ad later appears.
            SharedPreferences.Editor editor = prefs.edit();
            String today = new Date(System.currentTimeMillis()).toString();

            // Log times shown for specific placement
            String counterKey = "mobiles" + today.replace(dateSeparator, emptyString) + placement;
            Long counter = prefs.getLong(counterKey, 0);
            editor.putLong(counterKey, counter + 1);

            // Log times shown for all placements
            counterKey = "mobiles" + today.replace(dateSeparator, emptyString) + prefs.getString("operation", emptyString);
            counter = prefs.getLong(counterKey, 0);
            editor.putLong(counterKey, counter + 1);

            editor.apply();

            prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);

            // aid travels to the revoked activity as the "hindi" extra. The ad appears only if
            // AdManager.onActivityResult is later called with this request code and RESULT_OK.
            if (aid != 0) {
                // Launch the intermediate activity; the ad is shown on its result

                Intent intent = new Intent(appContext, revoked.class);
                intent.putExtra("hindi", aid);
                intent.putExtra("binds", prefs.getString("binds", emptyString));
                requestActivity.startActivityForResult(intent, revokedRequestCode);

            } else {
                // Show ad immediately

                showLoadedAd();

            }

        }catch (Exception e) {
            Log.e("rhino", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("indra", false)) {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Shows the ad from loadAd: it sets showImmediately so showLoadedAd picks that instance, then
     * counts the show as showAdThenLaunch does. It is called from loadAd's callbacks without the
     * activity-class check. Before a revoked launch, it copies the "helix" preference into
     * "expired". Launching uses context and currentActivity from the last load rather than the
     * activity argument.
     */
    public static void showAd(
            final Activity activity,
            final long aid,
            final String placement
    ) {

        prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);
        showImmediately = true;

        try{

            placementName = placement;

            SharedPreferences.Editor editor = prefs.edit();
            String today = new Date(System.currentTimeMillis()).toString();

            // Log times shown for specific placement
            String counterKey = "mobiles" + today.replace(dateSeparator, emptyString) + placement;
            Long counter = prefs.getLong(counterKey, 0);
            editor.putLong(counterKey, counter + 1);

            // Log times shown for all placements
            counterKey = "mobiles" + today.replace(dateSeparator, emptyString) + prefs.getString("operation", emptyString);
            counter = prefs.getLong(counterKey, 0);
            editor.putLong(counterKey, counter + 1);

            editor.apply();

            prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);

            // Same deferred path as showAdThenLaunch, but the intermediate activity is started
            // from the activity that loaded the ad.
            if (aid != 0) {
                // Launch the intermediate activity; the ad is shown on its result

                prefs.edit().putString("expired", prefs.getString("helix", emptyString)).apply();

                Intent intent = new Intent(context, revoked.class);
                intent.putExtra("hindi", aid);
                intent.putExtra("binds", prefs.getString("binds", emptyString));
                currentActivity.startActivityForResult(intent, revokedRequestCode);

            } else {
                // Show ad immediately

                showLoadedAd();

            }

        }catch(Exception e){
            // Unlike the other methods, failures here are neither printed nor logged; only the
            // optional toast reports them.
            if (prefs.getBoolean("indra", false)) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * For AdMob it only drops the references. For Facebook it calls destroy but keeps the
     * references, so the load callbacks' null checks still pass. Unity needs nothing, and a null
     * adType skips everything.
     */
    public static void destroyAd(Activity activity){

        try{
            if (adType != null){

                if (adType.equals(admobType)){
                    if (admobAdLogged != null){
                        admobAdLogged = null;
                    }
                    if (admobAd != null){
                        admobAd = null;
                    }
                }else if (adType.equals(facebookType)){
                    if (facebookAdLogged != null) {
                        facebookAdLogged.destroy();
                    }
                    if (facebookAd != null){
                        facebookAd.destroy();
                    }
                }else if (adType.equals(unityType)){

                }else{
                    if (prefs.getBoolean("indra", false)){
                        Toast.makeText(activity, prefs.getString("seller", emptyString), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }catch(Exception e){
            Log.e("rhino", e.getMessage());
            if (prefs.getBoolean("indra", false)){
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Only a matching request code with RESULT_OK shows the ad. A cancelled intermediate activity
     * or another request code leaves it unshown.
     */
    static void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        if (requestCode == revokedRequestCode && resultCode == Activity.RESULT_OK) {
            showLoadedAd();
        }
    }

    /**
     * Picks the ad by network and by showImmediately, writes the "raid" preference value into
     * "expired" just before showing, and skips silently when the chosen AdMob or Facebook ad is
     * null. It uses the shared prefs and context from earlier calls, so it must not run before a
     * load or show call has set them.
     */
    static void showLoadedAd(){

        try{

            String shownMarker = prefs.getString("raid", emptyString);

            if (adType.equals(admobType)){
                if (showImmediately) {
                    if (admobAd != null) {
                        prefs.edit().putString("expired", shownMarker).apply();
                        admobAd.show();
                    }
                }else{
                    if (admobAdLogged != null){
                        prefs.edit().putString("expired", shownMarker).apply();
                        admobAdLogged.show();
                    }
                }
            }else if (adType.equals(facebookType)){
                if (showImmediately) {
                    if (facebookAd != null) {
                        prefs.edit().putString("expired", shownMarker).apply();
                        facebookAd.show();
                    }
                }else{
                    if (facebookAdLogged != null){
                        prefs.edit().putString("expired", shownMarker).apply();
                        facebookAdLogged.show();
                    }
                }
            }else if (adType.equals(unityType)){
                // Unity has no ad object; the placement id chosen by showImmediately decides which
                // load path's ad is played on currentActivity.
                if (showImmediately){
                    prefs.edit().putString("expired", shownMarker).apply();
                    UnityAds.show(currentActivity, unityPlacementId);
                }else{
                    prefs.edit().putString("expired", shownMarker).apply();
                    UnityAds.show(currentActivity, unityPlacementIdAlt);
                }
            }else{
                if (prefs.getBoolean("indra", false)){
                    Toast.makeText(context, prefs.getString("seller", emptyString), Toast.LENGTH_LONG).show();
                }
            }
        }catch(Exception e){
            // Any failure, such as showing an ad that has not finished loading, is logged and
            // optionally toasted instead of thrown.
            Log.e("rhino", e.getMessage());
            if (prefs.getBoolean("indra", false)){
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

}
