// Stand-in for Google Analytics' Tracker: hits go to the log only, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    /** Same as setScreenName. */
    public void a(String screenName) {
        setScreenName(screenName);
    }

    /** Sets a field sent with every later hit. */
    public void a(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<String, String>(fields);
        all.putAll(hit);
        Log.d("GoogleAnalytics", trackingId + " not sent: " + all);
    }

    /** Same as send. */
    public void a(Map<String, String> hit) {
        send(hit);
    }
}
