package com.hd.fractalwallpaper.image.cool.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Gallery;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    static WallpaperActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WallpaperActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(WallpaperActivity.class, launch).setup().get();
    }

    @Test
    public void startsWithGallerySettingsAndDefaultConfig() {
        WallpaperActivity activity = start();
        Gallery gallery = activity.findViewById(R.id.pagerank);
        assertEquals(activity.getResources().getStringArray(R.array.numerous).length,
                gallery.getCount());
        assertTrue(gallery.getCount() >= 3);

        SharedPreferences prefs = activity.getSharedPreferences("alas", Context.MODE_PRIVATE);
        assertEquals("100", prefs.getString("implied", ""));
        assertEquals("Wallpaper set", prefs.getString("toilet", ""));
        rangan config = new Gson().fromJson(prefs.getString("colleen", ""), rangan.class);
        assertEquals(100, config.suhas);
        assertEquals(10, config.fibre);
        assertEquals("owner", config.inhalation);
        assertEquals("", config.explaining21);
        assertEquals(100, prefs.getLong("lakshmidhar", 0));
    }

}
