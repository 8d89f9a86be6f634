/*
 * Shows a small non-focusable image near the top right corner over other apps, and keeps the start
 * intent for its tap handler. A tap stops this service. When the intent's "class" extra is
 * "Calculator", the tap also starts FloatingCalculator, with the saved "result" if one was given.
 */
package net.solvevik.floatingcalculator;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.duy.calculator.R;

/**
 * The minimized overlay: a small floating image. A tap stops it and starts again the overlay that
 * the "class" extra names, handing on its "result".
 */
public class MiniView extends Service {

    WindowManager windowManager;
    ImageView miniView;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // A new view is built on every start, and the field keeps only the latest.
        miniView = new ImageView(this);
        miniView.setImageResource(R.drawable.ic_floating);
        miniView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
                // Any other or missing "class" value just stops the mini view and restores
                // nothing.
                if ("Calculator".equals(intent.getStringExtra("class"))) {
                    Intent restore = new Intent(getApplicationContext(), FloatingCalculator.class);
                    // The extra is passed on only when present, so a missing result is never
                    // turned into the default 0 here.
                    if (intent.hasExtra("result")) {
                        restore.putExtra("result", intent.getDoubleExtra("result", 0));
                    }
                    startService(restore);
                }
            }
        });

        int type = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        params.y = 190;
        windowManager.addView(miniView, params);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onStartCommand never ran, so there is no view to remove.
        if (miniView != null) {
            windowManager.removeView(miniView);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
