package com.lorlarel.planhound.data;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorlarel.planhound.AppConfig;

import org.json.JSONObject;

/** The signed-in user's recharge points (wallet balance), fetched blocking from the backend. */
public class RechargePointsFetcher {

    /** The balance, or null when it cannot be had (no network, not signed in). */
    public String fetchPoints(Context context) {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("token", "");
        try {
            return new JSONObject(OperatorRepository.download(AppConfig.baseUrl + "/wallet.json?auth_token=" + token))
                    .getString("balance");
        } catch (Exception e) {
            return null;
        }
    }
}
