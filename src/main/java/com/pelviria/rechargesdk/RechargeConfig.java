/*
 * Values and views the host app hands to the recharge SDK before it starts a recharge.
 */
package com.pelviria.rechargesdk;

import android.content.Context;
import android.widget.Button;
import android.widget.ProgressBar;

public class RechargeConfig {
    public static Context appContext;
    public static String bbpsEnabled = "false";
    public static String otpValidationMessage = "";
    public static String operatorAssetsPath = AppConfig.logoBaseUrl;
    /** The payment option sent with a new order; "1" is the SDK's default choice screen. */
    public static String paymentOption = "1";
    public static Button rechargeButton;
    public static ProgressBar rechargeProgressBar;
}
