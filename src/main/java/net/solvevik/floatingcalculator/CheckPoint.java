/*
 * Decides at each launch whether the calculator overlay can start. With overlay permission and no
 * overlay already up, it starts FloatingCalculator; without permission, it opens the system's
 * overlay-permission screen for this package.
 */
package net.solvevik.floatingcalculator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The launcher's entry point and the home-screen shortcut's target. It starts the calculator
 * overlay, or sends the user to grant the draw-over-other-apps permission first, and then finishes.
 */
public class CheckPoint extends Activity {

    // True while the calculator overlay is up; FloatingCalculator sets and clears it.
    public static boolean Run = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Settings.canDrawOverlays(this)) {
            // Run keeps a second launch from starting the service again while the overlay shows.
            if (!Run) {
                startService(new Intent(this, FloatingCalculator.class));
            }
        } else {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        }
        // Finishes in every branch, so no activity window ever appears.
        finish();
    }
}
