// Stand-in for OneSignal's NotificationExtenderService (shrunk name q): starting it hands the
// extender one notification; OneSignal itself never delivers any.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class q extends Service {

    /** Processes a notification; true when the extender displayed it itself. */
    protected abstract boolean a(ac notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        a(new ac());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
