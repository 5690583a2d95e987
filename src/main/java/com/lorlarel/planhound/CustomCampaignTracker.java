/*
 * Handles install-referrer broadcasts. It first passes each intent to Google Analytics'
 * CampaignTrackingReceiver, then URL-decodes the referrer and splits it into key/value pairs.
 * Every pair, the full referrer, a source label and coupon flags are written into two preference
 * stores: the named app store and the default one.
 */
package com.lorlarel.planhound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CustomCampaignTracker extends BroadcastReceiver {

    public static String logTag = "CustomCampaignTracker";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pr = context.getSharedPreferences(AppConfig.sharedPrefsName, 0);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        CampaignTrackingReceiver rec=new CampaignTrackingReceiver();
        rec.onReceive(context, intent);
        try {
            // Intents with other actions are ignored after forwarding; a null action throws and is
            // logged by the outer catch.
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                String referrer = intent.getStringExtra("referrer");
                if (referrer != null && referrer.length() != 0) {
                    try {
                        referrer = URLDecoder.decode(referrer, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Splits on both a literal '&' and an encoded "%26", so pairs left encoded
                    // after one decode still separate. For example, "a=1%26b=2" gives a→1 and b→2.
                    String[] keyValues = referrer.split("&|%26");
                    SharedPreferences.Editor edit = pr.edit();
                    SharedPreferences.Editor editor = preferences.edit();
                    for (String keyValue : keyValues) {
                        String[] parts = keyValue.split("=|%3D");
                        // Pieces without '=' are skipped; for "k=v=w" only v is stored under k.
                        if (parts.length < 2) {
                            continue;
                        }
                        edit.putString(parts[0], parts[1]);
                        editor.putString(parts[0], parts[1]);
                    }
                    editor.putString("referrer", referrer);
                    editor.putString("referrer_source", "organic");
                    edit.putString("referrer", referrer);
                    edit.putString("referrer_source", "organic");
                    // The coupon flags are set whenever a non-empty referrer arrives, even if it
                    // held no valid pairs.
                    edit.putBoolean("new_coupon_available", true);
                    edit.putBoolean("coupon_shown", false);
                    editor.commit();
                    edit.commit();
                }
            }
        }
        catch (Exception e){
            Log.i(logTag, "Exception : " + e.toString());
        }
    }
}
