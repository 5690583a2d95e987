/*
 * Remote-config set-up: the fetch settings, how long fetched values are cached, and the default of
 * every key the app reads (served until a fetch brings other values).
 */
package com.lorlarel.planhound.remote;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lorlarel.planhound.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigHelper {

    private static RemoteConfigHelper instance;

    private RemoteConfigHelper() {
        Map<String, Object> defaults = new HashMap<String, Object>();
        // usage tab carousels: none until the remote config has some
        defaults.put("fresh_entertainment", "{}");
        defaults.put("fresh_movies_max_limit", "10");
        defaults.put("fresh_movies_region_filter", "{}");
        defaults.put("campaigns_banners", "{}");
        defaults.put("movies_banner_enabled", false);
        defaults.put("campaigns_banner_enabled", false);
        defaults.put("rechargesdk_banner", "");
        // recharge tab
        defaults.put("get_recharge_options", AppConfig.baseUrl + "/recharge/options.json");
        defaults.put("operator_assets_path", AppConfig.baseUrl + "/images/operators/");
        defaults.put("otp_validation_message", "Enter the OTP sent to your mobile number");
        defaults.put("bbps_blacklist", "");
        defaults.put("rechargenow_banner", "");
        defaults.put("rechargenow_banner_tnc", "");
        defaults.put("rechargenow_default_operator_type", "mobile");
        defaults.put("rechargenow_default_operator", "");
        FirebaseRemoteConfig.getInstance().setDefaults(defaults);
    }

    public static synchronized RemoteConfigHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfigHelper();
        }
        return instance;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return new FirebaseRemoteConfigSettings.Builder().a();
    }

    /** Seconds a fetched config stays fresh. */
    public int getCacheExpiration() {
        return 3600;
    }
}
