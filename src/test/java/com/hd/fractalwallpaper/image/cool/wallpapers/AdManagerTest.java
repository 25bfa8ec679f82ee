/*
 * Robolectric tests of the ad and remote-config behaviour, driven through real launches of
 * WallpaperActivity. A test writes a VersionedConfig node to the Firebase path, may install a Play
 * services package, launches the activity, and then checks shared preferences, the log entries
 * under each provider tag ("AdMob", "FacebookAds", "UnityAds"), started activities and AdManager's
 * counters. AdManager keeps static state and the database node outlives an activity, so @Before
 * resets both, and every launched controller is kept so that @After can take it down. Slot strings
 * follow AdSlot's field order.
 */
package com.hd.fractalwallpaper.image.cool.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.TextView;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * The node that setRemote writes and remote reads;
     * withoutARemoteNodeTheDefaultConfigIsUploaded shows that a launch reads and writes this same
     * path.
     */
    private static final String PATH = "config/wallpapers";

    /**
     * Every controller built through launch(), so that closeScreens can end each one, including
     * screens started by helpers.
     */
    private final List<ActivityController<WallpaperActivity>> started =
            new ArrayList<ActivityController<WallpaperActivity>>();

    @Before
    public void clearRemoteNodeAndAdType() {
        // Writing null deletes the node, so a test has no remote config unless it calls setRemote;
        // the upload test depends on this.
        FirebaseDatabase.getInstance().getReference(PATH).setValue(null);
        // AdManager keeps its state in static fields, which outlive each test's app.
        AdManager.setAdType("");
    }

    @After
    public void closeScreens() {
        for (ActivityController<WallpaperActivity> controller : started) {
            // Runs the lifecycle down in Android's order, so each activity's pause, stop and
            // destroy work finishes before the next test starts.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Registers a package named com.google.android.gms with the shadow package manager; a test
     * that skips this, such as the first launch in
     * withoutPlayServicesOrNetworkTheLocalConfigIsApplied, runs as if Play services were absent.
     */
    private static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Sets only suhas to 100 and your to 3; the other numbers stay 0 and the other strings stay
     * null. The tests pass "owner" or "debug" as inhalation. explaining21 is the slot the launch
     * tests use and explaining22 the one the browsing tests use.
     */
    private static RemoteConfig config(String inhalation, String launchSlot, String browsingSlot) {
        RemoteConfig config = new RemoteConfig();
        config.suhas = 100;
        config.your = 3;
        config.inhalation = inhalation;
        config.explaining21 = launchSlot;
        config.explaining22 = browsingSlot;
        return config;
    }

    /**
     * The version goes in walkman; the app stores 100 as the local version, so 101 and higher
     * (except 999, see version999KeepsTheLocalConfig) make it take this config.
     */
    private static void setRemote(long version, RemoteConfig config) {
        VersionedConfig node = new VersionedConfig();
        node.walkman = version;
        node.dice = config;
        FirebaseDatabase.getInstance().getReference(PATH).setValue(node);
    }

    private static VersionedConfig remote() {
        // A one-element array gives the anonymous listener somewhere to write. The value is read
        // right after the call, so this returns the node only when the snapshot arrives during
        // addListenerForSingleValueEvent, as these tests expect.
        final VersionedConfig[] node = new VersionedConfig[1];
        FirebaseDatabase.getInstance().getReference(PATH).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) {
                        node[0] = snapshot.getValue(VersionedConfig.class);
                    }

                    public void onCancelled(DatabaseError error) {
                    }
                });
        return node[0];
    }

    private ActivityController<WallpaperActivity> launch() {
        // WallpaperActivityTest.launch checks that the manifest's launcher is WallpaperActivity
        // and runs setup (create, start, resume).
        ActivityController<WallpaperActivity> controller = WallpaperActivityTest.launch();
        started.add(controller);
        return controller;
    }

    /** Play services are there and the remote node holds this config under a new version. */
    private WallpaperActivity startWithRemote(long version, RemoteConfig config) {
        // The order matters: the package and the node must be in place before launch, because
        // setup runs the start-up code that reads them.
        installPlayServices();
        setRemote(version, config);
        return launch().get();
    }

    private WallpaperActivity startWithSlots(String launchSlot, String browsingSlot) {
        // Version 101 differs from the stored default of 100, so the launch takes these slots.
        return startWithRemote(101, config("owner", launchSlot, browsingSlot));
    }

    private static void storeLocalConfig(RemoteConfig config) {
        // Uses the keys that startsWithGallerySettingsAndDefaultConfig reads ("colleen" for the
        // JSON, "lakshmidhar" for the version), so the next launch finds this as its local config
        // at version 100.
        WallpaperActivityTest.prefs().edit().putString("colleen", new Gson().toJson(config)).putLong("lakshmidhar", 100).apply();
    }

    private static RemoteConfig stored() {
        // Gson returns null for an empty string, so this gives null if nothing was ever stored.
        return new Gson().fromJson(WallpaperActivityTest.prefs().getString("colleen", ""), RemoteConfig.class);
    }

    private static int shown(String tag) {
        // ShadowLog keeps every entry written during the test, so these counts add up across all
        // launches in one test.
        return ShadowLog.getLogsForTag(tag).size();
    }

    private static void browse(WallpaperActivity activity, int selections) {
        // Positions wrap with i % count. With three images, twenty selections visit 1, 2, 0, 1, 2,
        // 0, and so on, and each selection idles the main looper in select.
        int count = ((Gallery) activity.findViewById(R.id.pagerank)).getCount();
        for (int i = 1; i <= selections; i++) {
            WallpaperActivityTest.select(activity, i % count);
        }
    }

    private static Object field(Class<?> owner, Object target, String name) throws Exception {
        // setAccessible reaches private fields; a null target reads a static field, as with
        // AdManager's facebookAd.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    // Remote config sync

    @Test
    public void withoutARemoteNodeTheDefaultConfigIsUploaded() {
        installPlayServices();
        launch();
        VersionedConfig uploaded = remote();
        // A launch with no node uploads the defaults: version 100, suhas 100, "owner", and an
        // empty launch slot.
        assertEquals(100, uploaded.walkman);
        assertEquals(100, uploaded.dice.suhas);
        assertEquals("owner", uploaded.dice.inhalation);
        assertEquals("", uploaded.dice.explaining21);
    }

    @Test
    public void aRemoteConfigWithAnotherVersionIsStoredAndApplied() {
        startWithRemote(101, config("debug", "", ""));
        assertEquals("debug", stored().inhalation);
        // The remote version 101 replaces the local 100, and the remote "debug" replaces the
        // stored config.
        assertEquals(101, WallpaperActivityTest.prefs().getLong("lakshmidhar", 0));
        assertTrue(WallpaperActivityTest.prefs().getBoolean("indra", false));
    }

    @Test
    public void version999KeepsTheLocalConfig() {
        // Stored as version 100, so without the 999 rule the remote 999 would replace it.
        storeLocalConfig(config("debug", "", ""));
        startWithRemote(999, config("owner", "", ""));
        assertEquals("debug", stored().inhalation);
        assertTrue(WallpaperActivityTest.prefs().getBoolean("indra", false));
    }

    @Test
    public void withoutPlayServicesOrNetworkTheLocalConfigIsApplied() {
        storeLocalConfig(config("debug", "", ""));
        setRemote(101, config("owner", "", ""));
        // The first launch has no Play services package, so the remote 101 config must not be
        // taken.
        launch();
        assertTrue(WallpaperActivityTest.prefs().getBoolean("indra", false));

        installPlayServices();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline while Play services are present; the
        // local "debug" config must still survive.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertTrue(WallpaperActivityTest.prefs().getBoolean("indra", false));
        assertEquals("debug", stored().inhalation);
    }

    // Interstitials

    @Test
    public void theLaunchSlotShowsItsAdAfterTheLoadingScreen() {
        // Worked example for the slot string: show limit 5, click limit 5, from 0, interval 1,
        // until 101, provider admob, ad id unit-21, and aid 3000. The aid reappears below as the
        // "hindi" delay in milliseconds.
        WallpaperActivity activity = startWithSlots("5,5,0,1,101,admob,unit-21,3000", "");

        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(revoked.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(3000, forResult.intent.getLongExtra("hindi", 0));
        ActivityController<revoked> screen = Robolectric.buildActivity(revoked.class,
                forResult.intent).setup();
        assertEquals("Loading ad", ((TextView) screen.get().findViewById(R.id.binds)).getText());
        // 2900 ms is short of the 3000 ms delay, so the screen is still open; the next 100 ms
        // reach 3000, the runnable fires, and the screen finishes with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(screen.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        // No ad is shown while the loading screen is up; the ad appears only once its result comes
        // back.
        assertEquals(0, shown("AdMob"));

        // Delivering RESULT_OK back to the activity triggers the show, which logs the ad id and
        // raises both the slot counter and the "all" counter to 1.
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals(1, shown("AdMob"));
        assertTrue(ShadowLog.getLogsForTag("AdMob").get(0).msg.contains("unit-21"));
        assertEquals(1, AdManager.getShownCount(activity, "slot21"));
        assertEquals(1, AdManager.getShownCount(activity, "all"));
    }

    @Test
    public void theBrowsingSlotShowsItsPreloadedAdWhileBrowsing() {
        // The browsing slot's aid is 0, and its ad is already loaded after launch, before any
        // browsing.
        WallpaperActivity activity = startWithSlots("", "5,5,0,1,101,admob,unit-22,0");
        assertTrue(AdManager.isAdReady(activity));
        assertEquals(0, shown("AdMob"));

        // Twenty selections produce exactly one show, and the ad is no longer ready afterwards;
        // the show limit of 5 is not the reason.
        browse(activity, 20);
        assertEquals(1, shown("AdMob"));
        assertEquals(1, AdManager.getShownCount(activity, "slot22"));
        assertFalse(AdManager.isAdReady(activity));

        // Back from the ad, the slot is preloaded again, once.
        started.get(0).pause().resume();
        // The resume reloads the slot and the looper idle lets that finish; the second pause and
        // resume must keep the same ad object rather than load another one.
        shadowOf(Looper.getMainLooper()).idle();
        Object reloaded = AdManager.admobAdLogged;
        assertTrue(AdManager.isAdReady(activity));
        started.get(0).pause().resume();
        assertSame(reloaded, AdManager.admobAdLogged);
    }

    @Test
    public void everyProviderShowsTheSlot() {
        String[][] providers = {{"admob", "AdMob"}, {"facebook", "FacebookAds"},
                {"unity", "UnityAds"}};
        for (int i = 0; i < providers.length; i++) {
            // A new version on each pass (101, 102, 103) makes every launch take its config. The
            // count under slot21 grows to i + 1 because the preferences persist for the whole
            // test.
            WallpaperActivity activity = startWithRemote(101 + i, config("owner",
                    "9,9,0,1,101," + providers[i][0] + ",game#every-" + providers[i][0] + ",0", ""));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(providers[i][0], 1, shown(providers[i][1]));
            assertEquals(i + 1, AdManager.getShownCount(activity, "slot21"));
        }

        // Under "owner", an unknown provider shows nothing and gives no toast; compare the toast
        // under "debug" in theRemoteDebugSwitchShowsNoLaunchAdsAndToastsErrors.
        startWithRemote(104, config("owner", "9,9,0,1,101,other,x,0", ""));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void clicksCountAndASlotStopsAtItsDailyLimits() throws Exception {
        // Reads the private listener of the AdMob interstitial held in AdManager.admobAdLogged and
        // calls onAdLeftApplication, which counts as one click on slot22.
        WallpaperActivity activity = startWithSlots("", "5,5,0,1,101,admob,unit-22,0");
        ((AdListener) field(com.google.android.gms.ads.InterstitialAd.class,
                AdManager.admobAdLogged, "listener")).onAdLeftApplication();
        assertEquals(1, AdManager.getClickCount(activity, "slot22"));

        activity = startWithRemote(102, config("owner", "", "5,5,0,1,101,unity,game#click-22,0"));
        browse(activity, 20);
        // Each completed video counts as a click on the browsing placement.
        int videos = shown("UnityAds");
        assertTrue(videos > 0);
        // The AdMob click and the Unity videos share slot22, so the total is 1 plus the number of
        // videos.
        assertEquals(1 + videos, AdManager.getClickCount(activity, "slot22"));

        // A click limit of 1 on the launch slot. The click is made through the Facebook ad's
        // private listener, and "all" then holds 2 + videos.
        activity = startWithRemote(103, config("owner", "5,1,0,1,101,facebook,fb-21,0", ""));
        Object facebookAd = field(AdManager.class, null, "facebookAd");
        ((InterstitialAdListener) field(com.facebook.ads.InterstitialAd.class, facebookAd,
                "listener")).onAdClicked((com.facebook.ads.Ad) facebookAd);
        assertEquals(1, AdManager.getClickCount(activity, "slot21"));
        assertEquals(2 + videos, AdManager.getClickCount(activity, "all"));
        // With slot21's single allowed click used, this further launch must show no second
        // Facebook ad.
        launch();
        assertEquals(1, shown("FacebookAds"));

        // Show limit 2, yet over two launches under the same version-104 config, AdMob must be
        // logged exactly once.
        startWithRemote(104, config("owner", "2,5,0,1,101,admob,unit-21,0", ""));
        shadowOf(Looper.getMainLooper()).idle();
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown("AdMob"));
    }

    @Test
    public void theRemoteDebugSwitchShowsNoLaunchAdsAndToastsErrors() {
        // Under "debug", the admob launch slot must show nothing; the browsing slot names the
        // unknown provider "other".
        startWithRemote(101, config("debug", "5,5,0,1,101,admob,unit-21,0",
                "5,5,0,1,101,other,x,0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WallpaperActivityTest.prefs().getBoolean("indra", false));
        assertEquals(0, shown("AdMob"));

        // The resume reaches the browsing slot, and its unknown provider is reported as a toast in
        // debug mode.
        started.get(0).pause().resume();
        assertEquals("Unknown ad provider", ShadowToast.getTextOfLatestToast());
    }

    // Rules

    @Test
    public void shouldShowAdIsDueAfterFromEveryInterval() {
        WallpaperActivity activity = launch().get();
        // With 2 and 3 as the first two numbers, calls 3, 6 and 9 of nine return true and all the
        // other calls return false; the count is kept under the key "pattern".
        for (long call = 1; call <= 9; call++) {
            assertEquals("call " + call, call == 3 || call == 6 || call == 9,
                    AdManager.shouldShowAd(activity, "pattern", 2L, 3L, 1L));
        }
    }

    @Test
    public void aRollAboveSuhasOrAmartyaStopsEverySlot() {
        RemoteConfig config = config("owner", "5,5,0,1,101,admob,unit-21,0", "5,5,0,1,101,admob,unit-22,0");
        // With suhas 0, no slot shows, and "membrane" ends false.
        config.suhas = 0;
        WallpaperActivity activity = startWithRemote(101, config);
        shadowOf(Looper.getMainLooper()).idle();
        browse(activity, 20);
        assertFalse(WallpaperActivityTest.prefs().getBoolean("membrane", true));
        assertEquals(0, shown("AdMob"));

        // Here suhas is back to 100 but "amartya" is 1, so nothing shows again, and this time
        // "membrane" ends true.
        WallpaperActivityTest.prefs().edit().putLong("amartya", 1).apply();
        activity = startWithRemote(102, config("owner", "5,5,0,1,101,admob,unit-21,0",
                "5,5,0,1,101,admob,unit-22,0"));
        shadowOf(Looper.getMainLooper()).idle();
        browse(activity, 20);
        assertTrue(WallpaperActivityTest.prefs().getBoolean("membrane", false));
        assertEquals(0, shown("AdMob"));
    }

    @Test
    public void aSlotStringSetsEveryFieldAndAnEmptyOneLeavesTheSlotClosed() {
        // Each comma field lands in its own member in order, and the id keeps its '#'.
        AdSlot slot = new AdSlot("1,2,3,4,5,unity,game#place,6");
        assertEquals(1, slot.dailyShowLimit);
        assertEquals(2, slot.dailyClickLimit);
        assertEquals(3, slot.showFrom);
        assertEquals(4, slot.showInterval);
        assertEquals(5, slot.showUntil);
        assertEquals("unity", slot.provider);
        assertEquals("game#place", slot.adId);
        assertEquals(6, slot.aid);

        // "".split(",") gives one empty field, which trims to empty, so every number is 0 and
        // every text is "".
        AdSlot empty = new AdSlot("");
        assertEquals(0, empty.dailyShowLimit);
        assertEquals(0, empty.dailyClickLimit);
        assertEquals("", empty.provider);
        assertEquals(0, empty.aid);
    }

}
