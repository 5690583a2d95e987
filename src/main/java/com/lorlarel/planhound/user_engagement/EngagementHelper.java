/*
 * Registers the user with the backend for engagement (/app_track.json, as MyFcmInstanceIdService
 * does): the device, the push id, the mobile number, operator, circle and connection type.
 */
package com.lorlarel.planhound.user_engagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.Utils.VolleyProvider;

import java.util.HashMap;
import java.util.Map;

public class EngagementHelper {

    private final Context context;
    private final SharedPreferences prefs;

    public EngagementHelper(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /** Registers again with the stored values, e.g. after the operator or circle changed. */
    public void refreshRegistration() {
        register(prefs.getString("gcm_registered_id", ""), prefs.getString("mobile_number", ""));
    }

    public void registerGcmId(String gcmId) {
        register(gcmId, prefs.getString("mobile_number", ""));
    }

    public void updateUser(String mobileNumber) {
        register(prefs.getString("gcm_registered_id", ""), mobileNumber);
    }

    private void register(final String gcmId, final String mobileNumber) {
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.baseUrl + "/app_track.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("deviceid", AppUtils.getDeviceId(context));
                params.put("androidid", AppUtils.getAndroidId(context));
                params.put("app_name", AppConfig.APP_NAME);
                params.put("app_version", AppUtils.getVersionName(context));
                params.put("gcm_id", gcmId);
                params.put("mobile_number", mobileNumber);
                params.put("region", prefs.getString("region", ""));
                params.put("op", prefs.getString("op", ""));
                params.put("conntype", prefs.getString("conntype", ""));
                if (AppUtils.isNotEmpty(prefs.getString("token", ""))) {
                    params.put("auth_token", prefs.getString("token", ""));
                }
                return params;
            }
        };
        request.setShouldCache(false);
        VolleyProvider.getInstance(context).getRequestQueue().add(request);
    }
}
