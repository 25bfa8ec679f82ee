/*
 * Robolectric tests of WallpaperActivity: gallery browsing with background decoding, setting the
 * wallpaper, saving to Downloads, sharing through FileProvider, and answers to the storage
 * permission request. Every AsyncTask is caught in a queue, so a test decides when decodes run and
 * in what order. The image on screen is identified by its centre pixel. The static helpers launch,
 * select and prefs are shared with AdManagerTest.
 */
package com.hd.fractalwallpaper.image.cool.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    /**
     * Filled by the executor set in holdDecodes and emptied by runDecodes.
     */
    private final List<Runnable> decodes = new ArrayList<Runnable>();

    static ActivityController<WallpaperActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Ensures that tests using launch start the same activity that Android would start.
        assertEquals(WallpaperActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(WallpaperActivity.class, launch).setup();
    }

    static WallpaperActivity start() {
        return launch().get();
    }

    @Before
    public void holdDecodes() {
        // From here on, every AsyncTask's work is queued in decodes instead of running.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
    }

    static void select(WallpaperActivity activity, int position) {
        ((Gallery) activity.findViewById(R.id.pagerank)).setSelection(position);
        // Idling runs the selection callbacks posted to the main looper, which queue the decode.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runDecodes(boolean newestFirst) {
        // Copies and clears the queue first, so work queued while these run waits for the next
        // call.
        List<Runnable> queued = new ArrayList<Runnable>(decodes);
        decodes.clear();
        if (newestFirst) {
            // Reversed, the older decode finishes after the newer one, which tests whether it was
            // cancelled.
            Collections.reverse(queued);
        }
        for (Runnable decode : queued) {
            decode.run();
        }
        // Delivers the results that the decodes posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shownColour(WallpaperActivity activity) {
        ImageView image = activity.findViewById(R.id.retirement);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel acts as a fingerprint of which image is shown; resourceColour takes the
        // same point from the drawable.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int resourceColour(String name) {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static SharedPreferences prefs() {
        // The file "alas", the one blind reads its message from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("alas", Context.MODE_PRIVATE);
    }

    private static String shownByBlind(WallpaperActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next started activity must be blind. Building it with that intent shows what it
        // reads from "veteran".
        assertEquals(blind.class.getName(), next.getComponent().getClassName());
        blind screen = Robolectric.buildActivity(blind.class, next).setup().get();
        return ((TextView) screen.findViewById(R.id.veteran)).getText().toString();
    }

    private static void answerPermission(WallpaperActivity activity, boolean granted) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        if (granted) {
            // Granting in the shadow application makes later permission checks pass; a refusal
            // leaves the permission ungranted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED
                : PackageManager.PERMISSION_DENIED);
        // Answers with the request's own code and one result for each permission asked, as the
        // platform would.
        activity.onRequestPermissionsResult(
                shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
    }

    @Test
    public void startsWithGallerySettingsAndDefaultConfig() {
        WallpaperActivity activity = start();
        Gallery gallery = activity.findViewById(R.id.pagerank);
        // The gallery is filled from R.array.numerous; at least three images are needed because
        // tests select position 2.
        assertEquals(activity.getResources().getStringArray(R.array.numerous).length,
                gallery.getCount());
        assertTrue(gallery.getCount() >= 3);

        SharedPreferences prefs = prefs();
        // Defaults written at first launch: "implied" is "100", the message under "toilet" is
        // "Wallpaper set", and the stored config matches the remote defaults at version 100.
        assertEquals("100", prefs.getString("implied", ""));
        assertEquals("Wallpaper set", prefs.getString("toilet", ""));
        RemoteConfig config = new Gson().fromJson(prefs.getString("colleen", ""), RemoteConfig.class);
        assertEquals(100, config.suhas);
        assertEquals(10, config.fibre);
        assertEquals("owner", config.inhalation);
        assertEquals("", config.explaining21);
        assertEquals(100, prefs.getLong("lakshmidhar", 0));
    }

    @Test
    public void browsingShowsTheSelectedImageAndCancelsTheOlderDecode() {
        WallpaperActivity activity = start();
        runDecodes(false);
        // Position 0 decodes to the mandelbrot image.
        assertEquals(resourceColour("mandelbrot"), shownColour(activity));

        select(activity, 1);
        select(activity, 2);
        // The older decode runs last: had it not been cancelled, its image would win.
        runDecodes(true);
        assertEquals(resourceColour("newton"), shownColour(activity));
    }

    @Test
    public void destroyCancelsAnUnfinishedDecode() {
        ActivityController<WallpaperActivity> controller = launch();
        runDecodes(false);
        select(controller.get(), 1);
        // The position-1 decode is still queued when the activity is destroyed; running it
        // afterwards must leave mandelbrot on screen.
        controller.pause().stop().destroy();
        runDecodes(false);
        assertEquals(resourceColour("mandelbrot"), shownColour(controller.get()));
    }

    @Test
    public void setsTheSelectedImageAsWallpaper() {
        WallpaperActivity activity = start();
        select(activity, 2);
        // The ions button sets the selected image, newton at position 2, as the system wallpaper.
        activity.findViewById(R.id.ions).performClick();

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(resourceColour("newton"),
                wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
        // Both counters rise to 1 after one set, and the confirmation text goes to "veteran" for
        // blind.
        assertEquals(1, prefs().getLong("proto", 0));
        assertEquals(1, prefs().getLong("skeletal", 0));
        assertEquals("Wallpaper set", prefs().getString("veteran", ""));
        assertEquals("Wallpaper set", shownByBlind(activity));
    }

    @Test
    public void savesToDownloadsOnceThePermissionIsGranted() throws Exception {
        WallpaperActivity activity = start();
        select(activity, 1);
        activity.findViewById(R.id.desktops).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "fractal_julia_hd.png");
        // The file is not written before the permission is answered.
        assertTrue(!saved.exists());

        answerPermission(activity, true);

        byte[] original;
        try (InputStream in = activity.getResources().openRawResource(R.drawable.julia)) {
            original = in.readAllBytes();
        }
        // The saved file equals the raw resource byte for byte, so the image is copied as it is,
        // not re-encoded.
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
        ContentValues inserted = shadowOf(activity.getContentResolver()).getInsertStatements()
                .get(0).getContentValues();
        assertEquals(saved.getAbsolutePath(), inserted.getAsString("_data"));
        assertEquals("image/*", inserted.getAsString("mime_type"));
        assertNotNull(inserted.getAsLong("date_added"));
        assertEquals(1, prefs().getLong("safe", 0));
        assertEquals(1, prefs().getLong("piping", 0));
        String path = "Saved to Download/fractal_julia_hd.png";
        assertEquals(path, prefs().getString("veteran", ""));
        assertEquals(path, shownByBlind(activity));

        // Saving the same image again replaces the file; it does not append a second copy.
        activity.findViewById(R.id.desktops).performClick();
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void sharesThroughTheFileProviderOnceThePermissionIsGranted() throws Exception {
        WallpaperActivity activity = start();
        select(activity, 2);
        activity.findViewById(R.id.rupak).performClick();
        answerPermission(activity, true);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND of type image/png whose stream is a content URI under
        // the package's authority.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.hd.fractalwallpaper.image.cool.wallpapers", stream.getAuthority());
        assertEquals("image/png", send.getType());
        // The FileProvider used here puts the file's absolute path into the URI, so its path
        // equals the cache file images/image_hd.png.
        assertEquals(new File(new File(activity.getCacheDir(), "images"), "image_hd.png").getPath(),
                stream.getPath());
        // Opening the URI goes through the provider's openFile; the centre pixel shows the shared
        // file is the newton image.
        try (InputStream shared = activity.getContentResolver().openInputStream(stream)) {
            Bitmap image = BitmapFactory.decodeStream(shared);
            assertEquals(resourceColour("newton"),
                    image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        }
    }

    @Test
    public void aRefusedPermissionSavesAndSharesNothing() {
        WallpaperActivity activity = start();
        activity.findViewById(R.id.desktops).performClick();
        answerPermission(activity, false);
        activity.findViewById(R.id.rupak).performClick();
        answerPermission(activity, false);

        // After two refusals, the only started activities are the permission requests themselves.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(0, prefs().getLong("safe", 0));
    }

}
