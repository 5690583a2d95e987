/*
 * Helpers of the recharge SDK's screens: the Proxima-Nova-regular.ttf asset font on views and
 * action bars, window setup, preference writes, input and network checks, device ids and the
 * sign-up gate in front of share (a login token is stored under "token").
 */
package com.pelviria.rechargesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class AppUtils {

    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "Proxima-Nova-regular.ttf");
        }
        return typeface;
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.create(getTypeface(context), Typeface.BOLD);
    }

    public static void applyFont(View view, Context context, boolean bold) {
        if (view instanceof TextView && context != null) {
            ((TextView) view).setTypeface(bold ? getBoldTypeface(context) : getTypeface(context));
        }
    }

    public static void setupActivity(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void setupActionBar(ActionBar actionBar, Activity activity, boolean bold, String title) {
        if (actionBar == null || title == null) {
            return;
        }
        final Typeface font = bold ? getBoldTypeface(activity) : getTypeface(activity);
        SpannableString text = new SpannableString(title);
        text.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(font);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(font);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(text);
    }

    public static void savePreference(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static void savePreference(SharedPreferences prefs, String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public static void savePreference(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static boolean isValidInput(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Share goes through sign-up first while no login token is stored. */
    public static boolean isShareBlocked(Context context) {
        return !isValidInput(PreferenceManager.getDefaultSharedPreferences(context).getString("token", ""));
    }

    /** Without a mail app the feedback counts as given and the user is only thanked. */
    public static boolean isFeedbackSent(Context context) {
        Intent mail = new Intent(Intent.ACTION_SEND).setType("text/plain");
        return mail.resolveActivity(context.getPackageManager()) == null;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (isValidInput(id)) {
                return id;
            }
        } catch (Exception e) {
        }
        return getAndroidId(context);
    }

    public static void handleResume(Activity activity) {
        RechargeConfig.appContext = activity.getApplicationContext();
    }

    public static Animation getMessageAnimation() {
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(500);
        return fade;
    }

    public static void handleNetworkError() {
        Log.w("rechargesdk", "request to " + AppConfig.baseUrl + " failed");
    }
}
