// Stand-in for the Simpl pay-later SDK: init only keeps the context; nothing is approved here.
package com.lansaro.android.sdk;

import android.content.Context;

public class Simpl {

    private static Context context;

    public static void init(Context context) {
        Simpl.context = context.getApplicationContext();
    }
}
