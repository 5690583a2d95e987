/*
 * Resets the app's FCM identity: it deletes the instance id, clears the saved "gcm_registered_id",
 * then requests a new token. The work runs on IntentService's worker thread, where the blocking
 * Firebase calls are allowed.
 */
package com.lorlarel.planhound.remote;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorlarel.planhound.AppUtils;

import java.io.IOException;

public class RefreshFcmTokenService extends IntentService {

    private SharedPreferences prefs;

    public RefreshFcmTokenService() {
        super("RefreshFcmTokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(RefreshFcmTokenService.this);
        try {
            // Drop the current instance id and stored token, then request a fresh token
            String token = prefs.getString("gcm_registered_id", "");
            // This blocking call throws IOException on failure, which skips the clear below and
            // leaves the saved id unchanged.
            FirebaseInstanceId.getInstance().deleteInstanceId();

            AppUtils.savePreference(prefs, "gcm_registered_id", "");

            token = prefs.getString("gcm_registered_id", "");
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
