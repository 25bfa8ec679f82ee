/*
 * Shows a gallery of bundled images with a large preview, and lets the user set the selected image
 * as wallpaper, save it to Downloads or share it. At creation it decodes a bundled raw text
 * resource into the "alas" preferences, which then supply nearly every key, path part, column name
 * and number the class uses. A JSON config cached in those preferences is compared by version with
 * a Firebase node and downloaded when they differ, and applyConfig turns it into ad-slot settings
 * passed to AdManager. Gallery scrolling and later resumes re-check the second slot. Each new
 * selection cancels the running BitmapLoadTask and starts another to decode the preview.
 */
package com.hd.fractalwallpaper.image.cool.wallpapers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class WallpaperActivity extends Activity implements
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Horizontal strip whose adapter shows secondaryImageIds; its selected position is also used
     * to index primaryImageIds and the R.array.analogous names, so the two resource arrays are
     * kept in the same order and length.
     */
    private Gallery gallery;
    /**
     * Resource ids shown as gallery cells; only names that resolve to a resource are added.
     */
    private ArrayList<Integer> secondaryImageIds;
    /**
     * Resource ids of the images used for the preview, the wallpaper and sharing, looked up by
     * gallery position.
     */
    private ArrayList<Integer> primaryImageIds;
    private ImageView mImageView;
    /**
     * Upper bound for every random roll; nextInt needs it to be positive, so a zero or negative
     * stored value makes onCreate throw IllegalArgumentException.
     */
    int maxRandom;
    /**
     * Bitmap currently shown in the preview, kept so the next decode can recycle it.
     */
    private Bitmap previousBitmap;
    /**
     * Decode in flight for the preview, or null once one has finished and been shown.
     */
    private BitmapLoadTask loadTask;
    String healthValue;
    String debugValue;
    /**
     * Version read from the Firebase node; null until that read answers.
     */
    Long remoteVersion;
    String waitingMarker;
    /**
     * Whole node downloaded by fetchRemoteConfig, holding a version in walkman and a config in
     * dice.
     */
    VersionedConfig remoteConfig;
    String placement31;
    String ownerId;
    FirebaseDatabase database;
    DatabaseReference versionRef;
    /**
     * Number of ad checks the adapter has triggered; zero selects the first-check threshold, any
     * other value the repeat threshold.
     */
    long scrollCount;
    /**
     * Local copy built in onCreate from the cached JSON and its stored version.
     */
    VersionedConfig configCache;
    String scriptsValue;
    String lastExpired;
    /**
     * Version of the cached JSON, or defaultVersion once createConfig has written the default.
     */
    Long localVersion;
    String fileNameSuffix;
    String browsingPlacement;
    long defaultVersion;
    String databasePath;
    String launchPlacement;
    boolean decodingPaused;
    String dateColumn;
    String shareTitle;
    String pathMiddle;
    /**
     * Counts onResume calls; the first comes straight after onCreate and is skipped by the ad
     * logic.
     */
    long resumeCount;
    /**
     * Config parsed most recently from the cached JSON; applyConfig, refreshSlotConfig and the
     * adapter each reparse it, and onResume reads it.
     */
    RemoteConfig currentConfig;
    String errorSuffix;
    String defaultNumber;
    String placement32;
    /**
     * Remembers which button asked for storage permission: 1 for save, 2 for share; the permission
     * callback replays that action.
     */
    int pendingAction;
    String catholicsValue;
    String startedMarker;
    /**
     * Set true once the version read either answers or is cancelled.
     */
    boolean loaded;
    /**
     * Reassigned after each apply; apply updates the in-memory map at once, so reads that follow
     * see the new values either way.
     */
    SharedPreferences prefs;
    int permissionRequestCode;
    String placement42;
    SharedPreferences.Editor editor;
    String fileTypeSuffix;
    String selectedName;
    String portalValue;
    String emptyString;
    String cacheDirName;
    String sessionValue;
    /**
     * One roll in 1..maxRandom per creation, compared with the config's suhas to decide whether
     * the ad gates stay open.
     */
    long randomRoll;
    String fileBaseName;
    /**
     * Counts adapter cells built since the last scroll-triggered ad check.
     */
    int viewCounter =0;
    String placement12;
    String placement41;
    String fileExtension;
    String pathSeparator;
    String resourceType;
    long limitValue;
    String shownMarker;
    String mimeColumn;
    String dataColumn;
    String placement11;
    RemoteConfig pendingConfig;
    /**
     * The order matters: the raw resource must be written into preferences before any lookup
     * below, and the local config must exist before any version comparison can call applyConfig.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumeCount = 0;
        scrollCount = 0;

        prefs = getSharedPreferences("alas", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Fills the preferences that every following getString depends on; if it fails, all those
        // lookups fall back to an empty string.
        loadRawPrefs();

        emptyString = "";
        // Fallback for the three numeric lookups below; if both it and the key are missing,
        // Long.parseLong throws NumberFormatException.
        defaultNumber = prefs.getString("speedway", emptyString);
        catholicsValue = prefs.getString("catholics", emptyString);
        lastExpired = prefs.getString("finale", emptyString);

        placement11 = prefs.getString("adult", emptyString);
        placement12 = prefs.getString("dante", emptyString);

        startedMarker = prefs.getString("flint", emptyString);
        launchPlacement = prefs.getString("doctor", emptyString);
        browsingPlacement = prefs.getString("rohitasva", emptyString);

        portalValue = prefs.getString("portal", emptyString);
        placement31 = prefs.getString("amplifier", emptyString);
        placement32 = prefs.getString("tyre", emptyString);
        sessionValue = prefs.getString("sesso", emptyString);
        placement41 = prefs.getString("small", emptyString);
        placement42 = prefs.getString("baladhi", emptyString);

        databasePath = prefs.getString("generosity", emptyString);
        shownMarker = prefs.getString("raid", emptyString);
        waitingMarker = prefs.getString("helix", emptyString);
        debugValue = prefs.getString("livingston", emptyString);
        ownerId = prefs.getString("martanda", emptyString);
        errorSuffix = prefs.getString("rough", emptyString);
        fileBaseName = prefs.getString("lukesh", emptyString);

        cacheDirName = prefs.getString("recorder", emptyString);
        fileTypeSuffix = prefs.getString("lacrosse", emptyString);
        pathMiddle = prefs.getString("rainfall", emptyString);

        scriptsValue = prefs.getString("nancy", emptyString);
        pathSeparator = prefs.getString("engines", emptyString);

        fileNameSuffix = prefs.getString("cheek", emptyString);
        fileExtension = prefs.getString("equally", emptyString);
        dataColumn = prefs.getString("closing", emptyString);
        dateColumn = prefs.getString("ayush", emptyString);
        mimeColumn = prefs.getString("payouts", emptyString);

        healthValue = prefs.getString("health", emptyString);

        resourceType = prefs.getString("pregnancy", emptyString);
        shareTitle = prefs.getString("evelyn", emptyString);

        defaultVersion = Long.parseLong(prefs.getString("implied", defaultNumber));
        limitValue = Long.parseLong(prefs.getString("shah", defaultNumber));

        // Same key as defaultVersion, so the roll range and the default config version share one
        // stored number.
        maxRandom = Integer.parseInt(prefs.getString("implied", defaultNumber));

        int versionCode = 0;
        try {
            versionCode = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        viewCounter = 0;
        AdManager.init(WallpaperActivity.this);

        // Example: maxRandom 100 gives a roll from 1 to 100; with suhas 30, a roll of 45 later
        // closes the ad gates for this launch while a roll of 12 leaves them open.
        randomRoll = new Random().nextInt(maxRandom) + 1;

        // Per-launch reset: counters proto, safe and incredibly return to zero, cameltoe counts
        // launches, each placement gets its own fresh roll under "rockport" plus its key, membrane
        // reopens the ad gates and indra turns debug toasts off until applyConfig decides
        // otherwise.
        editor = prefs.edit();
        editor.putString("expired", startedMarker);
        editor.putLong("cameltoe", 1 + prefs.getLong("cameltoe", 0));
        editor.putLong("proto", 0);
        editor.putLong("safe", 0);
        editor.putLong("incredibly", 0);
        editor.putLong("rockport"+placement11, new Random().nextInt(maxRandom) + 1);
        editor.putLong("rockport"+placement12, new Random().nextInt(maxRandom) + 1);
        editor.putLong("rockport"+launchPlacement, new Random().nextInt(maxRandom) + 1);
        editor.putLong("rockport"+browsingPlacement, new Random().nextInt(maxRandom) + 1);
        editor.putLong("rockport"+placement31, new Random().nextInt(maxRandom) + 1);
        editor.putLong("rockport"+placement32, new Random().nextInt(maxRandom) + 1);
        editor.putLong("rockport"+placement41, new Random().nextInt(maxRandom) + 1);
        editor.putLong("rockport"+placement42, new Random().nextInt(maxRandom) + 1);
        editor.putBoolean("membrane", true);
        editor.putBoolean("indra", false);
        editor.putString("binds", prefs.getString("space", emptyString));

        // Commit the edits!
        editor.apply();
        prefs = getSharedPreferences("alas", Context.MODE_PRIVATE);

        setupViews();

        // A cached config needs both the JSON and a non-zero stored version; JSON with a stored
        // version of zero is rebuilt from defaults below.
        Gson gson = new Gson();
        String json = prefs.getString("colleen", emptyString);
        configCache = new VersionedConfig();
        // Test if no Configuration was saved
        localVersion = 0L;
        if (!json.equals(emptyString)) {
            // Gson fills a RemoteConfig from the stored JSON; field names in the JSON must match
            // the class fields.
            configCache.dice = gson.fromJson(json, RemoteConfig.class);

            // Saving current Version of JSON
            localVersion = prefs.getLong("lakshmidhar", 0);
            configCache.walkman = localVersion;
        }

        // If there was no previous saved Version then write the actual version
        // and initializing JSON for saving it later
        if (localVersion == 0) {

        	// First run, or no usable version: the default config is written to preferences so
        	// applyConfig always has JSON to read.
        	createConfig();
            localVersion = defaultVersion;
        }

        // Checking if version has changed
        if (isNetworkAvailable()) {
            // Catches only exceptions thrown while the read is being set up; failures of the
            // asynchronous read arrive in onCancelled instead.
            try {

                boolean isPlayAvailable = isPlayServicesAvailable(this);
                // Google Play Service Available or not!!!
                if (isPlayAvailable) {

                    remoteVersion = null;
                    database = FirebaseDatabase.getInstance();
                    // versionRef is stored, but the listener below builds its own reference to the
                    // same path.
                    versionRef = database.getReference(databasePath+ prefs.getString("selection", emptyString)).child("walkman");
                    loaded = false;
                    // Reads only the version child first so the full config is downloaded only
                    // when the versions differ.
                    database
                            .getReference(databasePath+ prefs.getString("selection", emptyString))
                            .child("walkman")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(
                                                DataSnapshot snapshot) {
                                            loaded = true;

                                            // getValue returns null when the node has no value at
                                            // this path.
                                            remoteVersion = snapshot
                                                    .getValue(Long.class);
                                            // A missing remote version means the remote node has
                                            // never been written. The local default is uploaded,
                                            // and from then on it is treated as being at version
                                            // defaultVersion.
                                            if (remoteVersion == null){
                                            	saveNewConfig();
                                            	remoteVersion = defaultVersion;
                                            }

                                            // Both sides are Long, so equals compares values;
                                            // example: remote 5 and local 5 apply the cached
                                            // config without downloading.
                                            if (remoteVersion.equals(localVersion)) {

                                                applyConfig();

                                            } else if (remoteVersion == 999
                                                    && localVersion >= defaultVersion) {

                                                applyConfig();

                                            } else {

                                                // Any other difference, for example remote 7 and
                                                // local 5, downloads the whole node and replaces the
                                                // cache.
                                                fetchRemoteConfig();
                                            }

                                        }

                                        @Override
                                        public void onCancelled(
                                                DatabaseError error) {
                                            loaded = true;
                                            // This local shadows the field, but both name the same
                                            // "alas" preferences file.
                                            SharedPreferences prefs = getSharedPreferences(
                                                    "alas",
                                                    Context.MODE_PRIVATE);
                                            boolean debug = prefs.getBoolean("indra",
                                                    false);
                                            // Error details appear only when a previous
                                            // applyConfig turned debug on; onCreate has just reset
                                            // indra to false.
                                            if (debug) {
                                                Toast toast = Toast
                                                        .makeText(
                                                                WallpaperActivity.this,
                                                                error.getMessage(),
                                                                Toast.LENGTH_LONG);
                                                toast.show();

                                            }

                                            // A cache older than defaultVersion is not applied, so
                                            // no ads are set up on this path.
                                            if (localVersion >= defaultVersion) {
                                                applyConfig();
                                            }
                                        }
                                    });

                } else {

                    // Play services missing: the same fallback as a failed read.
                    SharedPreferences prefs = getSharedPreferences(
                            "alas", Context.MODE_PRIVATE);
                    boolean debug = prefs.getBoolean("indra", false);
                    if (debug) {
                        Toast toast = Toast.makeText(this,
                                "heroes", Toast.LENGTH_LONG);
                        toast.show();

                    }
                    if (localVersion >= defaultVersion) {
                        applyConfig();
                    }
                }
            } catch (Exception e) {

                SharedPreferences prefs = getSharedPreferences(
                        "alas", Context.MODE_PRIVATE);

                boolean debug = prefs.getBoolean("indra", false);
                if (debug) {
                    Toast toast = Toast.makeText(this,
                            e.getMessage(), Toast.LENGTH_LONG);
                    toast.show();

                }

                if (localVersion >= defaultVersion) {
                    applyConfig();
                }
            }

        } else {

            if (localVersion >= defaultVersion) {
                applyConfig();
            }
        }

    }

    /**
     * Requests the storage permissions.
     */
    private void requestStoragePermission() {

        // onRequestPermissionsResult looks only at the first result, so write access decides the
        // pending action.
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        ActivityCompat.requestPermissions(this,
                permissions, permissionRequestCode);

    }

    /**
     * Builds the default config from the preference values and uploads it, with version
     * defaultVersion, to the same database path that is read in onCreate. Any of the four numeric
     * keys being missing or non-numeric throws NumberFormatException.
     */
    private void saveNewConfig() {

        // Numbers come from the decoded preferences; bull starts at 0 and every slot string starts
        // empty, so each AdSlot built from them receives an empty string.
        pendingConfig = new RemoteConfig();

        pendingConfig.suhas = Long.parseLong(prefs.getString("congestion", emptyString));
        pendingConfig.bull = 0;
        pendingConfig.fibre = Long.parseLong(prefs.getString("gameplay", emptyString));
        pendingConfig.your = Long.parseLong(prefs.getString("noon", emptyString));
        pendingConfig.wrapper = Long.parseLong(prefs.getString("captures", emptyString));
        pendingConfig.rewritten = prefs.getString("luis", emptyString);
        pendingConfig.known = prefs.getString("bratindra", emptyString);
        pendingConfig.aboard = prefs.getString("celine", emptyString);
        pendingConfig.inhalation = ownerId;
        pendingConfig.explaining11 = emptyString;
        pendingConfig.explaining12 = emptyString;
        pendingConfig.explaining21 = emptyString;
        pendingConfig.explaining22 = emptyString;
        pendingConfig.explaining31 = emptyString;
        pendingConfig.explaining32 = emptyString;
        pendingConfig.explaining41 = emptyString;
        pendingConfig.explaining42 = emptyString;

        VersionedConfig pending = new VersionedConfig();
        pending.walkman = defaultVersion;
        pending.dice = pendingConfig;
        // Writes the version and the config together at the node whose walkman child onCreate
        // reads, so the next launch finds a version there.
        database.getReference(databasePath+ prefs.getString("selection", emptyString)).setValue(pending);

    }

    /**
     * Builds the same default config as saveNewConfig but stores it locally as JSON under version
     * defaultVersion instead of uploading it.
     */
    private void createConfig() {
        // Write JSON to Preferences for the first time
        pendingConfig = new RemoteConfig();
        pendingConfig.suhas = Long.parseLong(prefs.getString("congestion", emptyString));

        pendingConfig.bull = 0;
        pendingConfig.fibre = Long.parseLong(prefs.getString("gameplay", emptyString));
        pendingConfig.your = Long.parseLong(prefs.getString("noon", emptyString));
        pendingConfig.wrapper = Long.parseLong(prefs.getString("captures", emptyString));
        pendingConfig.rewritten = prefs.getString("luis", emptyString);
        pendingConfig.known = prefs.getString("bratindra", emptyString);

        pendingConfig.aboard = prefs.getString("celine", emptyString);
        pendingConfig.inhalation = ownerId;
        pendingConfig.explaining11 = emptyString;
        pendingConfig.explaining12 = emptyString;
        pendingConfig.explaining21 = emptyString;
        pendingConfig.explaining22 = emptyString;
        pendingConfig.explaining31 = emptyString;
        pendingConfig.explaining32 = emptyString;
        pendingConfig.explaining41 = emptyString;
        pendingConfig.explaining42 = emptyString;

        Gson gson = new Gson();
        String json = gson.toJson(pendingConfig);

        editor.putLong("lakshmidhar", defaultVersion);
        editor.putString("colleen", json);

        // Save the changes!
        editor.apply();

        // Callers rely on "colleen" and "lakshmidhar" being readable straight after this returns.
        prefs= getSharedPreferences("alas",Context.MODE_PRIVATE);

    }

    /**
     * Downloads the whole config node. It stores the config's JSON and version locally only when
     * the node can be read as VersionedConfig, then applies it. A null result leaves the previous
     * local config in place.
     */
    private void fetchRemoteConfig() {
        // Reads the parent node rather than the walkman child, so both version and config arrive
        // in one snapshot.
        database.getReference(databasePath+ prefs.getString("selection", emptyString))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        remoteConfig = snapshot
                                .getValue(VersionedConfig.class);

                        if (remoteConfig != null) {
                            editor = prefs.edit();
                            Gson gson = new Gson();
                            String json = gson
                                    .toJson(remoteConfig.dice);
                            editor.putString("colleen", json);
                            // Saving current Version of JSON
                            editor.putLong("lakshmidhar",
                                    remoteConfig.walkman);
                            // Save the changes!
                            editor.apply();
                            // Version and JSON are written together, so the next launch compares
                            // the downloaded version with Firebase.
                            prefs = getSharedPreferences("alas",
                                    Context.MODE_PRIVATE);

                           applyConfig();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Unlike the other failure paths, this toast is shown whether or not debug
                        // is on, and the cached config is not applied.
                        Toast toast = Toast.makeText(
                                WallpaperActivity.this, "john",
                                Toast.LENGTH_LONG);
                        toast.show();
                    }

                });
    }

    /**
     * Reads the cached JSON rather than a passed object, so the config applied is always the one
     * last saved under "colleen".
     */
    private void applyConfig() {

    	 String json = prefs.getString("colleen", emptyString);
         Gson gson = new Gson();
        currentConfig = gson.fromJson(json,
                RemoteConfig.class);

        // Closing the gate here, before the slot checks below, means no ad loads on a launch whose
        // roll exceeds suhas.
        if (randomRoll > currentConfig.suhas) {

            editor.putBoolean("membrane", false);
            editor.apply();
            prefs = getSharedPreferences("alas",
                    Context.MODE_PRIVATE);
        }
        // Remote Enabling Debugging

        if (currentConfig.inhalation.equals(debugValue)) {
            editor.putBoolean("indra", true);
            editor.apply();
            prefs = getSharedPreferences("alas", Context.MODE_PRIVATE);
        } else {

                // A null slot string is changed to an empty string before being passed to the
                // AdSlot constructor.
                if (currentConfig.explaining21 == null) {
                    currentConfig.explaining21 = "";
                }
                AdSlot launchSlot = new AdSlot(currentConfig.explaining21);

                // Four conditions must all hold: today's shows and clicks for this placement under
                // the slot's limits, "amartya" still zero or less, and the membrane gate open.
                if (AdManager.getShownCount(WallpaperActivity.this, launchPlacement) < launchSlot.dailyShowLimit
                        && AdManager.getClickCount(WallpaperActivity.this, launchPlacement) < launchSlot.dailyClickLimit
                        && prefs.getLong("amartya", 0) < 1
                        && prefs.getBoolean("membrane", false)) {

                    // The launch slot additionally passes its start, interval and end values to
                    // shouldShowAd before anything is loaded.
                    if (AdManager.shouldShowAd(WallpaperActivity.this, launchPlacement,
                            launchSlot.showFrom,
                            launchSlot.showInterval,
                            launchSlot.showUntil)) {

                        AdManager.setAdType(launchSlot.provider);


                        // loadAd receives the aid value as well, while the browsing slot below
                        // uses loadAdLogged without it.
                        AdManager.loadAd(
                                launchSlot.adId,
                                WallpaperActivity.this,
                                launchSlot.aid,launchPlacement);

                    }

                }

                if (currentConfig.explaining22 == null) {
                    currentConfig.explaining22 = "";
                }
                AdSlot browsingSlot = new AdSlot(currentConfig.explaining22);

                // The browsing slot is loaded here without the shouldShowAd timing check; that
                // check is applied when it is shown from refreshSlotConfig.
                if (AdManager.getShownCount(WallpaperActivity.this, browsingPlacement) < browsingSlot.dailyShowLimit
                        && AdManager.getClickCount(WallpaperActivity.this, browsingPlacement) < browsingSlot.dailyClickLimit
                        && prefs.getLong("amartya", 0) < 1
                        && prefs.getBoolean("membrane", false)) {

                    AdManager.setAdType(browsingSlot.provider);

                    AdManager.loadAdLogged(browsingSlot.adId,
                            WallpaperActivity.this, browsingPlacement);

                }
        }

    }

    /**
     * Checks whether the storage write permission is granted.
     *
     * @return {@code true}, if permission is granted.
     */
    public boolean hasStoragePermission() {

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Static so the decode task can update the preview bitmap on the activity it holds.
     */
    static void setPreviousBitmap(WallpaperActivity wallpaperActivity,
                                   Bitmap bitMap) {
        wallpaperActivity.previousBitmap = bitMap;
    }

    /**
     * Called by the task with null once it has shown its result.
     */
    static void setLoadTask(WallpaperActivity wallpaperActivity,
                             BitmapLoadTask bitmapLoadTask) {
        wallpaperActivity.loadTask = bitmapLoadTask;
    }

    /**
     * Streams the full image straight into the system wallpaper without decoding it to a Bitmap;
     * try-with-resources closes the stream on both paths.
     */
    private void setWallpaperFromRes(int position) {
        try (InputStream in = getResources().openRawResource(
                (primaryImageIds.get(position)))) {
            setWallpaper(in);
            setResult(RESULT_OK);
            // Runs only after setWallpaper returned without throwing, so failed attempts are not
            // counted.
            recordWallpaperSet();
        } catch (IOException e) {
            Log.e("molecular", e.getMessage());
        }
    }

    /**
     * This version of the second-slot check is used while scrolling the gallery. Unlike
     * applyConfig and onResume, it acts only when isAdReady returns true.
     */
    private void refreshSlotConfig() {

        String json = prefs.getString("colleen", emptyString);
        Gson gson = new Gson();
        currentConfig = gson.fromJson(json,RemoteConfig.class);

        if (currentConfig.explaining22 == null) {
            currentConfig.explaining22 = "";
        }
        AdSlot browsingSlot = new AdSlot(currentConfig.explaining22);

        if (AdManager.getShownCount(WallpaperActivity.this, browsingPlacement) < browsingSlot.dailyShowLimit
                && AdManager.getClickCount(WallpaperActivity.this, browsingPlacement) < browsingSlot.dailyClickLimit
                && prefs.getLong("amartya", 0) < 1
                && prefs.getBoolean("membrane", false)) {

            // Passes every gate and the timing check first, so a ready ad is shown only within the
            // slot's window.
            if (AdManager.shouldShowAd(WallpaperActivity.this, browsingPlacement,
                    browsingSlot.showFrom,
                    browsingSlot.showInterval,
                    browsingSlot.showUntil)) {

                if (AdManager.isAdReady(WallpaperActivity.this)) {

                        AdManager.showAdThenLaunch(WallpaperActivity.this,
                                browsingSlot.aid,
                                browsingPlacement);

                }

            }

        }

    }

    /**
     * getIdentifier returns 0 for a name with no resource of the type held in resourceType; such
     * names are skipped, which shortens the list and shifts later positions.
     */
    private void collectImageIds(Resources resources, String packageName,
                                 int fractalsId, int photosImageId) {
        String[] imagesArray = resources.getStringArray(fractalsId);
        for (String stringName : imagesArray) {
            int id = resources.getIdentifier(stringName, resourceType,
                    packageName);
            if (id != 0)
                primaryImageIds.add(id);
        }
        String[] photosArray = resources.getStringArray(photosImageId);
        for (String stringName : photosArray) {
            int id = resources.getIdentifier(stringName, resourceType,
                    packageName);
            if (id != 0)
                secondaryImageIds.add(id);
        }
    }

    /**
     * Both lists are recreated, so calling this again replaces rather than appends.
     */
    private void loadImageIds() {
        secondaryImageIds = new ArrayList<Integer>(24);
        primaryImageIds = new ArrayList<Integer>(24);
        Resources resources = getResources();
        String packageName = getApplication().getPackageName();

        collectImageIds(resources, packageName, R.array.analogous,
                R.array.numerous);

    }

    /**
     * Bumps the proto and skeletal counters, records the value of "toilet" under "veteran", then
     * opens the blind activity.
     */
    public void recordWallpaperSet() {

       editor = prefs.edit();
       editor.putString("veteran",prefs.getString("toilet", emptyString));
       editor.putLong("proto", 1 + prefs.getLong("proto", 0));
       editor.putLong("skeletal", 1 + prefs.getLong("skeletal", 0));

       // Commit the edits!
       editor.apply();
       prefs = getSharedPreferences("alas", Context.MODE_PRIVATE);
       Intent intent = new Intent(this, blind.class);
       startActivity(intent);

    }

    /**
     * Rebuilds the saved file's path from the same parts saveImageToDownloads uses, but with the
     * "pigs" value in front, and uses selectedName as set by that call.
     */
    public void recordSavedImage() {

        editor = prefs.edit();
        // path of the saved image
        editor.putString(
                "veteran",
                prefs.getString("pigs", emptyString)
                        + prefs.getString("airfare", emptyString)
                        + pathMiddle + selectedName + fileTypeSuffix
                        + fileExtension);
        // safe is reset to zero at each launch by onCreate while piping keeps counting across
        // launches.
        editor.putLong("safe", 1 + prefs.getLong("safe", 0));
        editor.putLong("piping", 1 + prefs.getLong("piping", 0));

        // Commit the edits!
        editor.apply();
        prefs = getSharedPreferences("alas", Context.MODE_PRIVATE);
        Intent intent = new Intent(this, blind.class);
        startActivity(intent);

    }

    public void onClick(View view) {

        // All three buttons act on the gallery's current selection, read when the click happens.
        switch (view.getId()) {
            case R.id.ions:
                setWallpaperFromRes(gallery.getSelectedItemPosition());

                break;
            case R.id.desktops:
                // Runtime permission check from Marshmallow on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    /**
                     * Check, if the needed permission is granted.
                     * If not, request it.
                     */
                    if (hasStoragePermission()) {

                        // Counting and the follow-up activity happen only when the copy reported
                        // success.
                        if (saveImageToDownloads(gallery
                                .getSelectedItemPosition())) {
                            recordSavedImage();
                        }

                    } else {

                        // The save is replayed from onRequestPermissionsResult if the user grants
                        // access.
                        pendingAction = 1;
                        requestStoragePermission();

                    }

                } else {

                    if (saveImageToDownloads(gallery
                            .getSelectedItemPosition())) {
                        recordSavedImage();
                    }

                }

                break;

            case R.id.rupak:
                // Runtime permission check from Marshmallow on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    /**
                     * Check, if the needed permission is granted.
                     * If not, request it.
                     */
                    if (hasStoragePermission()) {

                        shareImage(gallery.getSelectedItemPosition());

                    } else {
                        // The share is replayed from onRequestPermissionsResult if the user grants
                        // access.
                        pendingAction = 2;
                        requestStoragePermission();
                    }

                } else {

                    shareImage(gallery.getSelectedItemPosition());

                }
                break;
        }
    }

    /**
     * Decodes the full image, writes it as PNG into a subfolder of the app cache, then shares it
     * through a FileProvider content URI so the receiving app gets read access without storage
     * permission.
     */
    private void shareImage(int position) {
        Uri bmpUri = null;

        InputStream res = this.getResources().openRawResource(primaryImageIds.get(position));
        // The whole image is decoded at full size here, on the calling thread.
        Bitmap bitMap = BitmapFactory.decodeStream(res);

        FileOutputStream out = null;
        try {
            res.close();
            // write the image into the cache directory
            File cachePath = new File(this.getCacheDir(), cacheDirName);
            cachePath.mkdirs();
            // This path is joined with pathSeparator, while the one passed to FileProvider below
            // uses the File constructor; the two name the same file only if pathSeparator is the
            // file separator.
            out = new FileOutputStream(cachePath + pathSeparator + fileBaseName
                    + fileTypeSuffix + fileNameSuffix);
            // maxRandom is passed as the quality value; Android ignores quality for lossless PNG.
            bitMap.compress(Bitmap.CompressFormat.PNG, maxRandom, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write returns before the share intent is built.
            return;
        }

        File myDir = new File(this.getCacheDir(), cacheDirName);

        File newFile = new File(myDir, fileBaseName + fileTypeSuffix
                + fileNameSuffix);

        // The authority must match the provider declared for this package, and the file must sit
        // inside a path that provider exposes, or getUriForFile throws IllegalArgumentException.
        bmpUri = FileProvider.getUriForFile(this, "com.hd.fractalwallpaper.image.cool.wallpapers",
                newFile);

        if (bmpUri != null) {
            // Construct a ShareIntent with link to image
            Intent shareInt = new Intent();
            shareInt.setAction(Intent.ACTION_SEND);
            // Lets the app chosen in the share sheet read the content URI.
            shareInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareInt.setDataAndType(bmpUri, this.getContentResolver()
                    .getType(bmpUri));

            shareInt.putExtra(Intent.EXTRA_STREAM, bmpUri);
            // Launch sharing dialog for image
            startActivity(Intent.createChooser(shareInt, shareTitle));
        }
    }

    protected void onDestroy() {
        // The ads are released before super.onDestroy. Any unfinished decode is then cancelled,
        // so it cannot touch the views after teardown.
        AdManager.destroyAd(WallpaperActivity.this);
        super.onDestroy();
        if (loadTask != null
                && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Decodes one full image for the preview on a background thread; a new selection cancels it
     * through cancelDecoding so only the latest result is shown.
     */
    class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {

        WallpaperActivity activity;
        BitmapFactory.Options options;

        BitmapLoadTask(WallpaperActivity activity) {
            this.activity = activity;
            options = new BitmapFactory.Options();
            // Full ARGB_8888 colour without dithering during decode; dithering is turned on later
            // on the drawable.
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        /**
         * requestCancelDecode stops a decode already under way, while cancel only flags the task,
         * so both are needed.
         */
        void cancelDecoding() {
            options.requestCancelDecode();
            super.cancel(true);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // A task cancelled before it started skips decoding.
            if (this.isCancelled()) {
                return null;
            }

            try {
                return BitmapFactory.decodeResource(activity.getResources(),
                        activity.primaryImageIds.get(params[0]), options);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result returns here, so loadTask still refers to this finished task until the
            // next selection replaces it.
            if (result == null) {
                return;
            }

            // mCancel is set by requestCancelDecode, so a result that finished just as the user
            // moved on is dropped too.
            if (!this.isCancelled() && !options.mCancel) {
                // Help the GC
                if (activity.previousBitmap != null) {
                    activity.previousBitmap.recycle();
                }

                final ImageView imageView = activity.mImageView;
                imageView.setImageBitmap(result);

                // Recorded as the bitmap to recycle when the next result arrives.
                WallpaperActivity.setPreviousBitmap(activity, result);

                Drawable drawable = imageView.getDrawable();
                // Smooths the full image as the view scales it.
                drawable.setFilterBitmap(true);
                drawable.setDither(true);
                imageView.postInvalidate();

                WallpaperActivity.setLoadTask(activity, null);
            } else {
                // Help the GC
                result.recycle();
            }
        }
    }

    /**
     * Serves gallery cells from secondaryImageIds and uses the count of cells built to trigger the
     * second-slot check while the user scrolls.
     */
    private class ImageAdapter extends BaseAdapter {
        WallpaperActivity activity;

        ImageAdapter(WallpaperActivity localContext) {
            activity = localContext;
            inflater = activity.getLayoutInflater();
        }

        public int getCount() {
            // The gallery length comes from this list, though a selection is later looked up in
            // the full-size list.
            return activity.secondaryImageIds.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Counts every cell built, including recycled ones, since it counts calls rather than
            // distinct positions.
            viewCounter++;

            String json = prefs.getString("colleen", emptyString);
            Gson gson = new Gson();
            currentConfig = gson.fromJson(json,
                    RemoteConfig.class);
            if (currentConfig != null) {

                // Example: fibre 10 triggers the first check on the 16th cell built, since 16 - 5
                // > 10; with your 20, each later check comes on the 21st cell after the counter
                // resets.
                if (scrollCount == 0) {
                    if ((viewCounter - 5) > currentConfig.fibre) {

                        activity.refreshSlotConfig();

                        // Resetting the counter here makes each threshold count cells since the
                        // previous check.
                        viewCounter = 0;
                        scrollCount = scrollCount + 1;
                    }
                } else {
                    if (viewCounter > currentConfig.your) {

                        activity.refreshSlotConfig();

                        viewCounter = 0;
                        scrollCount = scrollCount + 1;
                    }
                }

            }

            ImageView imageView;
            // Reuses a recycled cell when the gallery offers one and inflates a new one otherwise.
            if (convertView == null) {
                imageView = (ImageView) inflater.inflate(R.layout.estimation,
                        parent, false);
            } else {
                imageView = (ImageView) convertView;
            }

            int imageId = activity.secondaryImageIds.get(position);
            imageView.setImageResource(imageId);

            Drawable drawable = imageView.getDrawable();

            if (drawable != null) {
                drawable.setDither(true);
            } else {
                Log.e("attributes", String.format("sage", imageId,
                        position));
            }

            return imageView;
        }

        private LayoutInflater inflater;
    }

    /**
     * Replaces any unfinished preview decode with one for the new position, so rapid selection
     * never shows an older image over a newer one.
     */
    public void onItemSelected(AdapterView parent, View v, int position,
                               long id) {

        // A decode that has already finished has nothing to cancel.
        if (loadTask != null
                && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancelDecoding();
        }

        if (!decodingPaused) {
            loadTask = (BitmapLoadTask) new BitmapLoadTask(this)
                    .execute(position);
        }
    }

    public void onNothingSelected(AdapterView parent) {

    }

    /**
     * The first call comes straight after onCreate and does nothing here; each later return to the
     * activity re-checks the browsing slot.
     */
    protected void onResume() {

        super.onResume();

        prefs = getSharedPreferences("alas", Context.MODE_PRIVATE);

        resumeCount = resumeCount + 1;
        if (resumeCount > 1) {
            boolean showAd;
            // From the second resume on, showAd is always true, so the ad logic runs on every
            // return.
            if (resumeCount == 2) {
                showAd = true;
            } else {
                showAd = false;
            }
            if (resumeCount > 2) {
                showAd = true;
            }

            if (showAd) {
                if (currentConfig.explaining22 == null) {
                    currentConfig.explaining22 = "";
                }
                AdSlot browsingSlot = new AdSlot(currentConfig.explaining22);

                if (AdManager.getShownCount(WallpaperActivity.this,
                        browsingPlacement) < browsingSlot.dailyShowLimit
                        && AdManager.getClickCount(WallpaperActivity.this,
                        browsingPlacement) < browsingSlot.dailyClickLimit
                        && prefs.getLong("amartya", 0) < 1
                        && prefs.getBoolean("membrane", false)) {

                    // If an ad is already ready for another placement it is destroyed and reloaded
                    // for this one; if none is ready, one is loaded.
                    if (AdManager.isAdReady(WallpaperActivity.this)) {
                        // If isAdReady is true and placementKeyAlt already equals this slot,
                        // nothing is redone.
                        if (!AdManager.placementKeyAlt.equals(browsingPlacement)) {
                            AdManager.destroyAd(WallpaperActivity.this);
                            AdManager
                                    .setAdType(browsingSlot.provider);

                            AdManager.loadAdLogged(browsingSlot.adId,
                                    WallpaperActivity.this, browsingPlacement);
                        }
                    } else {
                        AdManager
                                .setAdType(browsingSlot.provider);

                        AdManager.loadAdLogged(browsingSlot.adId,
                                WallpaperActivity.this, browsingPlacement);
                    }
                }
            }
            if (!showAd) {
                finish();
            }
        }

    }

    /**
     * The request code parameter hides the field of the same name and is not checked;
     * pendingAction alone picks what to replay.
     */
    @Override
    public void onRequestPermissionsResult(int permissionRequestCode,
                                           String[] permissions, int[] grantResults) {


        // An empty results array, which a cancelled request can deliver, does nothing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (pendingAction == 1) {

                if (saveImageToDownloads(gallery.getSelectedItemPosition())) {
                    recordSavedImage();
                }
            }

            if (pendingAction == 2) {

                shareImage(gallery.getSelectedItemPosition());
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        AdManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Copies the raw image named at this position in R.array.analogous into Downloads, and returns
     * true only when the copy and the media-store insert finished without an IOException.
     */
    private boolean saveImageToDownloads(int position) {
        String[] imageNames = getResources().getStringArray(R.array.analogous);

        // Stored in a field because recordSavedImage builds the same path from it afterwards.
        selectedName = imageNames[position];

        // target file in the public downloads directory
        File imageFile = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath()
                + pathSeparator
                + prefs.getString("airfare", emptyString)
                + pathMiddle + selectedName + fileTypeSuffix + fileExtension);

        // The id is looked up again by name rather than taken from primaryImageIds.
        int imageId = getResources().getIdentifier(selectedName, resourceType,
                getPackageName());
        InputStream in = getResources().openRawResource(imageId);

        try {
            // copyStream closes the input stream, on failure as well.
            WallpaperActivity.this.copyStream(in, imageFile);
            return true;
        } catch (IOException e) {

            e.printStackTrace();
            return false;
        }

    }

    /**
     * Copies in 1 KB chunks and adds the file to the media store only after both streams are
     * closed; an exception skips that step and reaches the caller.
     */
    public void copyStream(InputStream in, File imageFile)
            throws IOException {

        OutputStream out = null;
        try {
            // Creates the folder chain first so opening the output stream does not fail on a
            // missing parent.
            imageFile.getParentFile().mkdirs();
            imageFile.createNewFile();
            // The stream replaces any existing file, so saving the same name twice keeps one image.
            out = new FileOutputStream(imageFile);
            byte[] buffer = new byte[1024];
            int readLen = 0;
            while ((readLen = in.read(buffer)) > 0) {
                out.write(buffer, 0, readLen);
            }
        } finally {
            // Ensure that the InputStreams are closed even if there's an
            // exception.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();

            }
        }

        insertImage(imageFile);

    }

    /**
     * Adds one row to the external images table so gallery apps can list the saved file; the
     * column names come from decoded preferences, and the data column name is prefixed with
     * pathMiddle.
     */
    private void insertImage(File f) {

        ContentValues values = new ContentValues();
        values.put(pathMiddle + dataColumn, f.getAbsolutePath());
        values.put(mimeColumn, fileBaseName + "/*");
        values.put(dateColumn, System.currentTimeMillis());
        this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);

    }

    /**
     * Returns true when the folder already exists or was created, and false only when mkdirs
     * fails.
     */
    public static boolean ensureDirectory(String dirfilename) {
        File dir;

        dir = new File(dirfilename);

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e("stevens :: ", "largo");
                return false;
            }
        }
        return true;
    }

    /**
     * Any status other than SUCCESS, including ones the user could resolve by updating, counts as
     * unavailable.
     */
    public boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Reads the raw resource in one pass, decodes it and stores each line's key and value as
     * preference strings; it always returns an empty string and records failures only in the log.
     */
    private String loadRawPrefs() {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        String resultString;

        try {

            inputStream = this.getResources().openRawResource(
                    R.raw.management);
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream));

            //read text from file

            char[] inputBuffer = new char[inputStream.available()];
            bufferedReader.read(inputBuffer);

            bufferedReader.close();

            resultString = new String(inputBuffer);

            // the resource is XOR-encoded with a key derived from the package name
            resultString = decode(resultString, encode("com.hd.fractalwallpaper.image.cool.wallpapersgoogle",
                    "srepapllaw.looc.egami.repapllawlatcarf.dh.moc"));

            editor = prefs.edit();

            // each line holds a quoted key followed by a quoted value
            String[] lines = resultString.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String[] linesDetailed = lines[i].split("\"");
                if (linesDetailed.length > 3) {
                    String id = linesDetailed[1];
                    String data = linesDetailed[3];

                    editor.putString(id, data);
                }

            }

            // Applied before the reread so the lookups in onCreate see the new values.
            editor.apply();

            prefs = getSharedPreferences("alas",
                    Context.MODE_PRIVATE);

        } catch (IOException e) {
            Log.e("ContentValues", e.getMessage());

        } finally {

            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }

            } catch (IOException e) {
                Log.e("ContentValues", e.getMessage());
            }
        }

        return "";
    }

    /**
     * Must run after the preferences are filled, since loadImageIds resolves names with
     * resourceType from them.
     */
    private void setupViews() {
        viewCounter = 0;
        setContentView(R.layout.surfaces);

        loadImageIds();
        gallery = findViewById(R.id.pagerank);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemSelectedListener(this);
        // Selection events wait until a fling stops, so fast scrolling does not start a decode for
        // every image it passes.
        gallery.setCallbackDuringFling(false);

        findViewById(R.id.ions).
                setOnClickListener(this);
        findViewById(R.id.desktops).
                setOnClickListener(this);
        findViewById(R.id.rupak).
                setOnClickListener(this);

        mImageView = findViewById(R.id.retirement);
    }

    /**
     * Takes the message as pairs of hex digits, one per output character, XORing each pair's value
     * with the key character at the same index; the key is doubled until it has at least one
     * character per pair.
     */
    private static String decode(String message, String key) {
        StringBuilder sb = new StringBuilder();
        char[] cipherChars = key.toCharArray();
        while (cipherChars.length < message.length() / 2) {
            key = key + key;
            cipherChars = key.toCharArray();
        }

        for (int i = 0; i < message.length(); i += 2) {
            // An odd-length message makes the last substring run past the end and throw
            // StringIndexOutOfBoundsException.
            int value = Integer.parseInt(message.substring(i, i + 2), 16);
            // Example: pair "61" with key character 'A' gives 0x61 ^ 0x41 = 0x20, a space.
            char encodedChar = (char) (value ^ cipherChars[i / 2]);
            sb.append(Character.toString(encodedChar));
        }

        return sb.toString();
    }

    /**
     * Inverse of decode for characters up to 0xFF: each character XOR the key character becomes
     * two lowercase hex digits, so the output is twice the message length.
     */
    private static String encode(String message, String key) {
        String encryptedMsg = "";
        while (key.length() < message.length()) {
            key = key + key;

        }

        for (int i = 0; i < message.length(); ++i) {
            int value = message.charAt(i) ^ key.charAt(i);

            String hexValue = Integer.toHexString(Integer.valueOf(value));

            // Example: 'A' XOR 'A' is 0, whose hex "0" is padded to "00" so decode's fixed
            // two-digit pairs stay aligned.
            if (hexValue.length() < 2) {
                hexValue = "0" + hexValue;
            }
            if (i == 0) {
                encryptedMsg = hexValue;
            } else {
                encryptedMsg += hexValue;
            }
        }
        return encryptedMsg;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
