package com.lorlarel.planhound.recharge;

import android.app.Activity;

/**
 * Held by the recharge tab (RechargeFragment.statusLoader) for the screens it opens; the status
 * of a recharge itself is followed by the recharge SDK once the order is placed.
 */
public class RechargeStatusLoader {
    final Activity activity;
    final Activity host;

    public RechargeStatusLoader(Activity activity, Activity host) {
        this.activity = activity;
        this.host = host;
    }
}
