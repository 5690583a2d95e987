// Stand-in for Facebook Audience Network's answer to an ad request: no ad (told on the main thread).
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    private NoFill() {
    }

    static void tell(final AdListener listener, final Ad ad) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, new AdError("No fill"));
            }
        });
    }
}
