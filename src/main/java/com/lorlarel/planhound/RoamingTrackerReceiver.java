/*
 * Updates the shared app context and passes each broadcast it receives to
 * AppUtils.handleRoamingChange.
 */
package com.lorlarel.planhound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Passes each broadcast to a shared roaming handler.
 */
public class RoamingTrackerReceiver extends BroadcastReceiver{

    SharedPreferences preferences = null;
    @Override
    public void onReceive(Context context, Intent intent) {

            // The app context is set first, before the handler runs.
            AppConfig.appContext = context.getApplicationContext();
            AppUtils.handleRoamingChange(context.getApplicationContext());
    }
}
