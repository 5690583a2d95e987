/*
 * Process-wide settings and shared state of the app. The server address is the one setting
 * planhound.server (a Java system property, e.g. http://127.0.0.1:8080); without it the app's own
 * placeholder host is used. Everything else is either a plain constant or state that the screens
 * and receivers write and read.
 */
package com.lorlarel.planhound;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig {

    /** Base of every path on the app's backend (recharge, wallet, orders, numbers, plans). */
    public static String baseUrl = System.getProperty("planhound.server", "https://www.rechargeportal.example");
    public static String scheme = baseUrl.substring(0, baseUrl.indexOf(':'));

    public static final String APP_NAME = "Planhound";
    public static final String SUPPORT_PHONE_URI = "tel:18001234567";
    /** The one preferences file for referrer, coupon and campaign values. */
    public static final String sharedPrefsName = "planhound_campaign";
    public static String shareImageUrl = baseUrl + "/images/share.png";

    // PayU merchant values; the placeholders the code uses elsewhere.
    public static String payuMerchantKey = "YOUR_MERCHANT_KEY";
    public static String productInfo = "Recharge";
    public static String secureHash = "";
    public static String txnId = "";

    public static String operator1Logo = operatorLogo(1);
    public static String operator2Logo = operatorLogo(2);
    public static String operator3Logo = operatorLogo(3);
    public static String operator4Logo = operatorLogo(4);
    public static String operator5Logo = operatorLogo(5);
    public static String operator6Logo = operatorLogo(6);
    public static String operator7Logo = operatorLogo(7);
    public static String operator10Logo = operatorLogo(10);
    public static String operator12Logo = operatorLogo(12);
    public static String operator14Logo = operatorLogo(14);
    public static String operator15Logo = operatorLogo(15);
    public static String operator21Logo = operatorLogo(21);
    public static String operator22Logo = operatorLogo(22);
    public static String operator23Logo = operatorLogo(23);
    public static String operator24Logo = operatorLogo(24);
    public static String operator25Logo = operatorLogo(25);
    public static String operator26Logo = operatorLogo(26);
    public static String operator28Logo = operatorLogo(28);

    private static String operatorLogo(int operatorId) {
        return baseUrl + "/images/operators/" + operatorId + ".png";
    }

    /** The line number is read from telephony only below this API level (runtime permission). */
    public static int apiLevel = Build.VERSION.SDK_INT;
    public static int phoneStateApiLevel = Build.VERSION_CODES.M;
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static Context appContext;
    public static Activity currentActivity;
    public static PendingIntent dataAlarmIntent;
    public static Object extenderService;

    public static String mobileNumber = "";
    public static String operator = "1";
    public static String networkType = "1";
    public static String connType = "prepaid";
    public static String dataCollectionStartDate;
    public static String usageDetailType;
    public static String shareCouponCode = "";
    public static Object pendingOfferType;
    public static CouponOffer pendingCouponOffer;

    public static boolean allowDataRoam = true;
    public static boolean oldDataExist;
    public static boolean allOperators;
    public static boolean lastEventWasBoot;
    public static boolean usageScreenFlag;
    public static boolean connectionsRefreshing;
    public static boolean paymentStarted;
    public static boolean rechargeFlowActive;
    public static boolean closeRequested;

    /** The user's numbers seen in connections and previous recharges, each once. */
    public static ArrayList<String> savedNumbers = new ArrayList<String>();
    public static HashMap<String, Object> ratecardCache = new HashMap<String, Object>();
    /** The plan DetailsActivity shows when started with storeResult=true. */
    public static RecommendationItem storedPlan;
    public static Object roamingHandle;
    /** Totals of the last usage load (index 1), read by the summary notification. */
    public static UsageTotals[] usageTotals = new UsageTotals[2];
}
