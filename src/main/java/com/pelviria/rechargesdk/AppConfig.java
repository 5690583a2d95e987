/*
 * Settings and shared state of the recharge SDK. Its server is the same setting as the app's:
 * the system property planhound.server, else the placeholder host.
 */
package com.pelviria.rechargesdk;

public class AppConfig {

    public static String baseUrl = System.getProperty("planhound.server", "https://www.rechargeportal.example");
    /** Default of RechargeConfig.operatorAssetsPath, the operator header logos' base. */
    public static String logoBaseUrl = baseUrl + "/images/operators/";
    public static String shareImageUrl = baseUrl + "/images/share.png";
    public static String payuMerchantKey = "YOUR_MERCHANT_KEY";

    /** PayU product info of the running order: "Recharge" or "WALLET". */
    public static String productName = "Recharge";
    public static String bbpsOrderId = "";
    public static boolean restartPending;
    public static boolean paymentInProgress;
}
