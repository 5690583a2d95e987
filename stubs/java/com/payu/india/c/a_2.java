// Stand-in for PayU's Payu (shrunk name c.a_2): keeps the context the SDK works in.
package com.payu.india.c;

import android.content.Context;

public class a_2 {

    private static Context context;

    /** Sets the context (the application's) the SDK works in. */
    public static void a(Context context) {
        a_2.context = context.getApplicationContext();
    }
}
