// Stand-in for Google Analytics' GoogleAnalytics: hands out trackers that send nowhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Same as getInstance. */
    public static GoogleAnalytics a(Context context) {
        return getInstance(context);
    }

    /** A tracker configured by an XML resource. */
    public Tracker a(int configResId) {
        return new Tracker("res:" + configResId);
    }

    /** A tracker for a tracking id. */
    public Tracker a(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }

    /** Same as reportActivityStart. */
    public void a(Activity activity) {
        reportActivityStart(activity);
    }

    /** Same as reportActivityStop. */
    public void c(Activity activity) {
        reportActivityStop(activity);
    }
}
