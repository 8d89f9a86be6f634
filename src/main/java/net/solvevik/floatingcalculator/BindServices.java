/*
 * A service with no work of its own; onBind returns null, so nothing can bind to it and it can
 * only be started and stopped.
 */
package net.solvevik.floatingcalculator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain service that the calculator's Close item stops.
 */
public class BindServices extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
