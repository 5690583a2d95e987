/*
 * When Firebase issues a new messaging token, the service collects app and device identity and
 * saves the token in default preferences under "gcm_registered_id". It then posts the token to the
 * tracking endpoint, together with the network, phone-number, location and login values already
 * saved in those preferences. onTokenRefresh must fill prefs, requestQueue and the identity fields
 * before it calls registerToken, because registerToken and the request's getParams read that
 * shared state. Neither the reply nor a network error changes anything.
 */
package com.lorlarel.planhound.remote;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.Utils.VolleyProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmInstanceIdService extends FirebaseInstanceIdService {

    private SharedPreferences prefs;
    /**
     * Built once for each service instance from AppConfig.baseUrl; it is both the POST target and
     * the cache key cleared before sending.
     */
    private String trackUrl = AppConfig.baseUrl + "/app_track.json";
    /**
     * Each field starts as "", so it is posted as an empty value when onTokenRefresh does not set
     * it; for example, deviceId stays "" if getDeviceId throws.
     */
    private String androidId = "", deviceId = "", appName = "", appVersion = "";
    private RequestQueue requestQueue;

    /**
     * Runs only for a token that passes AppUtils.isNotEmpty. The token is saved before the request
     * is queued, so the stored id is updated even when the POST later fails.
     */
    private void registerToken(final String token) {
        if (AppUtils.isNotEmpty(token)) {

            AppUtils.savePreference(prefs, "gcm_registered_id", token);

            StringRequest stringRequest
                    = new StringRequest(
                    Request.Method.POST,
                    trackUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                } catch (JSONException e) {

                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("deviceid", deviceId);
                    params.put("androidid", androidId);
                    params.put("app_name", appName);
                    params.put("app_version", appVersion);
                    params.put("gcm_id", token);

                    params.put("region", prefs.getString("region", ""));
                    params.put("op", prefs.getString("op", ""));
                    params.put("conntype", prefs.getString("conntype", ""));
                    params.put("datanettype", prefs.getString("datanettype", ""));
                    params.put("mobile_number", prefs.getString("mobile_number", ""));

                    // Coordinates are sent exactly as they were stored; a missing key gives "".
                    params.put("lat", String.valueOf(prefs.getString("lat", "")));
                    params.put("lon", String.valueOf(prefs.getString("lon", "")));

                    // The five second-SIM keys are added only when a second number is stored; with
                    // mobile_number_2 = "" none of the _2 keys are sent.
                    if (!prefs.getString("mobile_number_2", "").equalsIgnoreCase("")) {
                        params.put("region_2", prefs.getString("region_2", ""));
                        params.put("op_2", prefs.getString("op_2", ""));
                        params.put("conntype_2", prefs.getString("conntype_2", ""));
                        params.put("datanettype_2", prefs.getString("datanettype_2", ""));
                        params.put("mobile_number_2", prefs.getString("mobile_number_2", ""));
                    }

                    String authToken = prefs.getString("token", "");
                    // Only a non-empty saved login token is sent, so a signed-out device posts
                    // without auth_token.
                    if (authToken != null && !authToken.equalsIgnoreCase("")) {
                        params.put("auth_token", authToken);
                    }

                    return params;
                }
            };

            // Removing any cached entry for this URL and turning caching off makes every token
            // refresh reach the server.
            requestQueue.getCache().remove(trackUrl);
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);

        }
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // This token is handed to registerToken only after every field below is filled in.
        String token = FirebaseInstanceId.getInstance().getToken();

        requestQueue = VolleyProvider.getInstance(MyFcmInstanceIdService.this).getRequestQueue();

        prefs = PreferenceManager.getDefaultSharedPreferences(MyFcmInstanceIdService.this);

        appName = AppConfig.APP_NAME;
        appVersion = AppUtils.getVersionName(MyFcmInstanceIdService.this);
        androidId = AppUtils.getAndroidId(MyFcmInstanceIdService.this);

        // Any exception from the device id lookup is swallowed, and deviceId keeps its previous
        // value, "" on a fresh instance.
        try {
            deviceId = AppUtils.getDeviceId(MyFcmInstanceIdService.this);
        } catch (Exception ex) {

        }
        registerToken(token);
    }
}
