// Stand-in for the PhonePe intent SDK: PhonePe is not available here.
package com.phonepe.intent.sdk.api;

import android.content.Context;

public class PhonePe {

    private static Context context;

    public static void init(Context context) {
        PhonePe.context = context.getApplicationContext();
    }

    public static void prime() {
    }

    /** Tells whether to offer PhonePe: never. */
    public static void shouldShow(ShowPhonePeCallback callback) throws PhonePeInitException {
        if (context == null) {
            throw new PhonePeInitException("PhonePe.init was not called");
        }
        callback.onResponse(false);
    }
}
