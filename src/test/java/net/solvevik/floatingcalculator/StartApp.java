/*
 * Plays the parts of the user and of Android for the tests. launch grants overlay permission,
 * resolves the package's launcher intent and runs CheckPoint. startNext then creates and starts
 * the queued service, and stopIfStopped destroys a service that called stopSelf. windows lists the
 * views the shadow window manager holds, and the start test draws the first overlay window to a
 * PNG.
 */
package net.solvevik.floatingcalculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a user does, with Robolectric as the host: the launcher's intent to CheckPoint,
 * the overlay permission granted in the system settings, and the service that CheckPoint asked for
 * created as Android creates it. {@link #start()} saves a picture of the overlay as
 * target/overlay.png. The tests start the app through {@link #launch()} too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The Robolectric application that every component in the tests shares.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user grants the overlay permission and taps the launcher icon. */
    static FloatingCalculator launch() {
        // A new process: Robolectric keeps the app's statics from one test to the next.
        CheckPoint.Run = false;
        // Must come before CheckPoint runs, as CheckPoint checks canDrawOverlays in onCreate.
        ShadowSettings.setCanDrawOverlays(true);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails if the manifest's launcher activity is not CheckPoint.
        assertEquals(CheckPoint.class.getName(), launcher.getComponent().getClassName());
        // CheckPoint finishes in onCreate, so Android goes on to destroy it and shows no window.
        Robolectric.buildActivity(CheckPoint.class, launcher).create().destroy();
        // CheckPoint only queued the service; creating it is left to startNext.
        return startNext(FloatingCalculator.class);
    }

    /** The host's part of startService: creates the service that was asked for last and starts it. */
    static <T extends Service> T startNext(Class<T> type) {
        // Runs posted work up to 300 ms ahead, covering delayed starts such as the converter's 250
        // ms one.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Removes the start from Robolectric's record, so each queued start is consumed once.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // create, then startCommand with flags 0 and start id 1, calls onCreate and onStartCommand
        // in the order Android uses.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** The host's part of stopSelf: destroys a service that stopped itself. */
    static void stopIfStopped(Service service) {
        if (shadowOf(service).isStoppedBySelf()) {
            // Robolectric records stopSelf without destroying the service, so this call does the
            // host's part.
            service.onDestroy();
        }
    }

    /** The overlay windows now shown. */
    static List<View> windows() {
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The shadow keeps every view that was added and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void start() throws Exception {
        launch();
        // Lets animations settle before drawing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View overlay = windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // Measures and lays out at the window's own params size, the same size the bitmap gets.
        overlay.measure(View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, params.width, params.height);
        Bitmap bitmap = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File picture = new File("target/overlay.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Overlay picture: " + picture.getAbsolutePath());
    }
}
