package com.hd.fractalwallpaper.image.cool.wallpapers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

/**
 * The screen shown before an interstitial: shows the "binds" text and, after "hindi" ms, returns
 * RESULT_OK so the caller shows the ad. Leaving it with back returns RESULT_CANCELED.
 */
public class revoked extends Activity {

    private final Handler handler = new Handler();

    /**
     * Held in a field so onDestroy removes exactly this callback.
     */
    private final Runnable done = new Runnable() {
        @Override
        public void run() {
            setResult(RESULT_OK);
            finish();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revoked);
        ((TextView) findViewById(R.id.binds)).setText(getIntent().getStringExtra("binds"));
        // A missing "hindi" extra gives 0, so the result is set on the next pass of the main loop.
        handler.postDelayed(done, getIntent().getLongExtra("hindi", 0));
    }

    protected void onDestroy() {
        // Leaving by back destroys the screen first, and removing the callback here stops
        // RESULT_OK from being set afterwards.
        handler.removeCallbacks(done);
        super.onDestroy();
    }

}
