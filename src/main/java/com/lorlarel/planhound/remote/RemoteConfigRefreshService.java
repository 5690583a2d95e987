/*
 * Retries a failed remote-config fetch: a few attempts, each one minute later than the last.
 */
package com.lorlarel.planhound.remote;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigRefreshService extends IntentService {

    static final int MAX_ATTEMPTS = 3;

    public RemoteConfigRefreshService() {
        super("RemoteConfigRefreshService");
    }

    /**
     * Fetches again, now when immediate is set, else after attempt + 1 minutes; gives up after
     * MAX_ATTEMPTS.
     */
    public static void startRefresh(Context context, int cacheExpiration, int attempt, boolean immediate) {
        if (attempt >= MAX_ATTEMPTS) {
            return;
        }
        Intent intent = new Intent(context, RemoteConfigRefreshService.class)
                .putExtra("cache_expiration", cacheExpiration)
                .putExtra("attempt", attempt);
        if (immediate) {
            context.startService(intent);
        } else {
            PendingIntent pending = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + (attempt + 1) * 60000L, pending);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final int cacheExpiration = intent.getIntExtra("cache_expiration", 3600);
        final int attempt = intent.getIntExtra("attempt", 0);
        final Context context = getApplicationContext();
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.a(cacheExpiration).a(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.b()) {
                    config.b();
                } else {
                    startRefresh(context, cacheExpiration, attempt + 1, false);
                }
            }
        });
    }
}
