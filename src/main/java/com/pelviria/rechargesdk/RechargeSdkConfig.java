/*
 * Where the host app starts an SDK order from (e.g. "Wallet" for a recharge-points top-up).
 */
package com.pelviria.rechargesdk;

public class RechargeSdkConfig {
    public static String rechargeSource = "App";
}
