package com.pelviria.rechargesdk.recharge;

import android.content.Context;

/**
 * A recharge-points top-up ("Wallet") of the given amount: creates the top-up order and opens the
 * payment options with add_recharge_points, through RechargeTaskRunner. The app's and the SDK's
 * WalletActivity both start it.
 */
public class RechargeTask extends RechargeTaskRunner {

    public RechargeTask(String kind, Context context, String token, String amount) {
        super(kind, context, token, "", "", "", "", amount, kind, "", "", "", "", "", "", "", "", "");
    }
}
