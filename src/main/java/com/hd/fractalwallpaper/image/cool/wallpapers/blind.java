package com.hd.fractalwallpaper.image.cool.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Confirmation screen: shows the message stored under "veteran", the wallpaper-set text or the
 * path of the saved image.
 */
public class blind extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message is read once, on create. An unset "veteran" key shows empty text.
        setContentView(R.layout.blind);
        ((TextView) findViewById(R.id.veteran)).setText(getSharedPreferences("alas",
                Context.MODE_PRIVATE).getString("veteran", ""));
    }

}
