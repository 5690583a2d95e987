/*
 * Runs a recommendations refresh on a background thread, no more often than every six hours, and
 * announces the end with a local "recommendations-refresh-complete" broadcast. onStartCommand
 * reads the "set_notification" extra passed by RecommendationsReceiver, then checks the
 * "database_created" flag and the last request time. If both allow it, onStartCommand starts a
 * thread that builds a RecommendationManager and calls refresh.
 */
package com.lorlarel.planhound.recommendations;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.support.v4.content.LocalBroadcastManager;

import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.exceptions.RecommendationException;

import java.util.Calendar;

public class RecommendationsSyncService extends Service {
    Context context;
    SharedPreferences preferences;
    RecommendationsDownloader downloader;
    boolean setNotification = false;
    RecommendationManager updater;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        context = this;

        try {
            // A null intent or missing extras lands in the catch and means no notification.
            setNotification = intent.getExtras().getBoolean("set_notification");

        } catch (Exception e) {
            setNotification = false;
        }

        Calendar nowCal = Calendar.getInstance();
        long lastAttemptTime = preferences.getLong("last_recommendations_request", 0);
        long timeElapsed = nowCal.getTimeInMillis() - lastAttemptTime;

        // 60·360·1000 = 21,600,000 ms, which is six hours. On a first run the stored time defaults
        // to 0, so the time check passes.
        if (preferences.contains("database_created") && preferences.getBoolean("database_created", false) && timeElapsed >= (60 * 360 * 1000)) {

            // Saved before the thread starts, so a second start within six hours is skipped even
            // if this refresh fails.
            AppUtils.savePreference(preferences, "last_recommendations_request", nowCal.getTimeInMillis());

            try {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            downloader = new RecommendationsDownloader(context, setNotification);
                            updater = new RecommendationManager(context, setNotification);
                            updater.refresh();
                            Intent finishIntent = new Intent(context, RecommendationsSyncService.class);
                            //Recommendation processing complete
                            Intent intent = new Intent("recommendations-refresh-complete");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            // Stops this service once done.
                            stopService(finishIntent);
                        } catch (RecommendationException recEx) {
                            // A failed refresh is over too: it is logged, broadcast and stopped.
                            Log.i("RecommendationsSync", "refresh failed: " + recEx);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("recommendations-refresh-complete"));
                            stopService(new Intent(context, RecommendationsSyncService.class));
                        }
                    }
                }
                ).start();
            } catch (Exception e1) {
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, which may
        // deliver a null intent; the catch above handles that case.
        return START_STICKY;
    }

}
