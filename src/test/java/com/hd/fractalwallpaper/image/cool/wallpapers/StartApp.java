/*
 * Launches whatever activity the packaged manifest names as the launcher and prints the gallery's
 * size and selection and the labels of three buttons. It asserts nothing, so it fails only if
 * start-up, a view lookup or a cast throws.
 */
package com.hd.fractalwallpaper.image.cool.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: the launcher activity from the packaged manifest, then prints
 * what its screen shows. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Gallery gallery = activity.findViewById(R.id.pagerank);
        System.out.println("Started " + activity.getClass().getName());
        System.out.println("Gallery images: " + gallery.getCount() + ", selected: "
                + gallery.getSelectedItemPosition());
        // In WallpaperActivityTest these ids are the set-wallpaper, save and share buttons.
        for (int id : new int[]{R.id.ions, R.id.desktops, R.id.rupak}) {
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        }
    }

}
