/*
 * Static helpers shared by the app's screens, receivers and services: the app font
 * (Proxima-Nova-regular.ttf from the assets) on views and action bars, window setup, preference
 * writes, mobile-number cleaning, text/network checks, billing-period arithmetic, device and app
 * ids, and the sign-up decision taken from the stored login token.
 */
package com.lorlarel.planhound;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorlarel.planhound.Utils.VolleyProvider;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    public static final String FONT_ASSET = "Proxima-Nova-regular.ttf";
    private static Typeface typeface;

    /** The app font, loaded once from the assets. */
    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ASSET);
        }
        return typeface;
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.create(getTypeface(context), Typeface.BOLD);
    }

    /** Gives a text view (button, edit text, ...) the app font, bold when asked. */
    public static void applyFont(View view, Context context, boolean bold) {
        if (view instanceof TextView && context != null) {
            ((TextView) view).setTypeface(bold ? getBoldTypeface(context) : getTypeface(context));
        }
    }

    /** Same for the view with the given id inside root. */
    public static void applyFont(View root, int id, Context context, boolean bold) {
        if (root != null) {
            applyFont(root.findViewById(id), context, bold);
        }
    }

    /** Per-screen window setup: full screen or not, the soft keyboard resizes the layout. */
    public static void setupActivity(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Shows title on the action bar in the app font. */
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
                paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                updateMeasureState(paint);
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

    public static boolean isNotEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * Cleans a mobile number as typed or read from contacts or the SIM: spaces, dashes, brackets
     * and dots go, then the country code (+91 / 91 before ten digits) or a trunk 0 before ten
     * digits.
     */
    public static String normalizeMobileNumber(String number) {
        if (number == null) {
            return "";
        }
        String n = number.replaceAll("[\\s\\-().]", "");
        if (n.startsWith("+91") && n.length() == 13) {
            n = n.substring(3);
        } else if (n.startsWith("91") && n.length() == 12) {
            n = n.substring(2);
        } else if (n.startsWith("0") && n.length() == 11) {
            n = n.substring(1);
        }
        return n;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A stored billing period is usable when it runs forwards and today lies in it (its last day
     * included).
     */
    public static boolean isValidBillingPeriod(Date from, Date to) {
        if (from == null || to == null || from.after(to)) {
            return false;
        }
        Calendar end = Calendar.getInstance();
        end.setTime(to);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        Date now = new Date();
        return !now.before(from) && !now.after(end.getTime());
    }

    /** Whole days from today to the period end (yyyy-MM-dd); 0 once it has passed. */
    public static int getDaysRemaining(String periodEnd) throws ParseException {
        Date end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(periodEnd);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long days = Math.round((end.getTime() - today.getTimeInMillis()) / 86400000.0);
        return (int) Math.max(0, days);
    }

    /** A hot bill (due date yyyy-MM-dd) stays active until its due date has passed. */
    public static boolean isHotBillActive(String dueDate) {
        try {
            return getDaysRemaining(dueDate) > 0 || dueDate.equals(formatDay(new Date()));
        } catch (Exception e) {
            return false;
        }
    }

    private static String formatDay(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(millis));
    }

    /** An amount such as "199.00" as shown on buttons and passed on to a recharge: "199". */
    public static String formatAmount(String amount) {
        try {
            double value = Double.parseDouble(amount.trim());
            if (value == Math.rint(value)) {
                return String.valueOf((long) value);
            }
            return String.format(Locale.US, "%.2f", value);
        } catch (Exception e) {
            return amount;
        }
    }

    /** Links from push messages: a path on the app's server gets its address, www gets http. */
    public static String resolveActionUrl(String url, Context context) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        if (url.startsWith("/")) {
            return AppConfig.baseUrl + url;
        }
        if (url.startsWith("www.")) {
            return "http://" + url;
        }
        return url;
    }

    public static String getAuthToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("token", "");
    }

    public static String getUserEmail(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("email", "");
    }

    public static String getUserPhone(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("mobile_number", "");
    }

    public static String getConnectionType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("conntype", "prepaid");
    }

    /**
     * The sign-up gate in front of share and chat: without a login token the user signs up
     * first (RechargeSignupActivity then carries on with the share or chat).
     */
    public static boolean shouldShowRechargeSignup(Context context) {
        return !isNotEmpty(getAuthToken(context));
    }

    /** Opens chat through RechargeSignupActivity, which signs the user in first. */
    public static void openChat(Activity activity, String flag) {
        Intent intent = new Intent(activity, com.lorlarel.planhound.recharge.RechargeSignupActivity.class);
        intent.putExtra(flag, true);
        activity.startActivity(intent);
    }

    /** A low rating thanks the user instead of opening a feedback mail when no mail app exists. */
    public static boolean shouldSkipFeedbackEmail(Context context) {
        Intent mail = new Intent(Intent.ACTION_SEND).setType("text/plain");
        return mail.resolveActivity(context.getPackageManager()) == null;
    }

    public static void onActivityResumed(Activity activity) {
        AppConfig.currentActivity = activity;
        AppConfig.appContext = activity.getApplicationContext();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The phone's device id where the permission allows it, otherwise the Android id. */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            if (isNotEmpty(id)) {
                return id;
            }
        } catch (Exception e) {
        }
        return getAndroidId(context);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent", "");
        }
    }

    public static boolean supportsSubscriptionInfo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /** The MIUI auto-start settings screen, or null where the phone has none. */
    public static Intent getAutoStartIntent(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        return intent.resolveActivity(context.getPackageManager()) == null ? null : intent;
    }

    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** Decodes a drawable resource scaled down to about the requested size. */
    public static Bitmap decodeBitmap(int resId, int reqWidth, int reqHeight, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static Animation getFadeAnimation() {
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(500);
        return fade;
    }

    public static void showNotification(int smallIcon, int largeIcon, String title, String text,
                                        PendingIntent intent, Context context, int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "planhound_alerts")
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(intent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    /** Repeats the data-usage reading every hour. */
    public static void scheduleDataAlarm(Context context, PendingIntent intent) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, android.os.SystemClock.elapsedRealtime()
                + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, intent);
    }

    /**
     * Data roaming is not allowed: the alarm kept in AppConfig.roamingHandle (readings taken
     * while roaming) is cancelled.
     */
    public static void onRoamingDisabled(Object handle) {
        if (handle instanceof PendingIntent && AppConfig.appContext != null) {
            ((AlarmManager) AppConfig.appContext.getSystemService(Context.ALARM_SERVICE)).cancel((PendingIntent) handle);
        }
    }

    /**
     * Marks the start of data-usage collection (faux when the readings are estimated) and
     * schedules the hourly DataTrackerReceiver reading.
     */
    public static void startDataCollection(Context context, SharedPreferences prefs, boolean faux) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        long now = System.currentTimeMillis();
        prefs.edit().putBoolean("data_collection_started", true)
                .putLong("data_collection_start_time", now)
                .putBoolean("faux_data_collection_started", faux).commit();
        AppConfig.dataCollectionStartDate = formatDate(now);
        Intent reading = new Intent(context, DataTrackerReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, reading, 0);
        scheduleDataAlarm(context, pendingIntent);
        AppConfig.dataAlarmIntent = pendingIntent;
    }

    /** Closes ("out") the open roaming period at the given time, or opens one ("in"). */
    public static void updateUsage(android.database.sqlite.SQLiteDatabase db, String direction, long timeInMillis) {
        if (direction.equals("out")) {
            db.execSQL("UPDATE roaminfo SET endtime = ? WHERE endtime IS NULL OR endtime = 0", new Object[]{timeInMillis});
        } else {
            db.execSQL("INSERT INTO roaminfo (starttime) VALUES (?)", new Object[]{timeInMillis});
        }
    }

    /** Copies the usage database to the external storage folder, for a developer to inspect. */
    public static void exportDatabase() throws java.io.IOException {
        java.io.File source = AppConfig.appContext.getDatabasePath(UsageDatabaseHelper.DATABASE_NAME);
        java.io.File target = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "planhound_" + UsageDatabaseHelper.DATABASE_NAME);
        java.io.InputStream in = new java.io.FileInputStream(source);
        java.io.OutputStream out = null;
        try {
            out = new java.io.FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Reports the install referrer kept by CustomCampaignTracker to the server once the user has
     * a login token; the server credits the referrer and referer_rewarded is set.
     */
    public static void creditReferrer(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String referrer = context.getSharedPreferences(AppConfig.sharedPrefsName, 0).getString("referrer_emailid", "");
        String token = getAuthToken(context);
        if (!isNotEmpty(referrer) || !isNotEmpty(token)) {
            return;
        }
        try {
            String url = AppConfig.baseUrl + "/users/credit_referrer.json?auth_token=" + URLEncoder.encode(token, "UTF-8")
                    + "&referrer=" + URLEncoder.encode(referrer, "UTF-8");
            VolleyProvider.getInstance(context).getRequestQueue().add(new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            savePreference(prefs, "referer_rewarded", true);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }));
        } catch (Exception e) {
        }
    }

    /** Opens a roaming period (roaminfo row) when roaming starts and closes it when it ends. */
    public static void handleRoamingChange(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean roaming = tm != null && tm.isNetworkRoaming();
        UsageDatabaseHelper helper = new UsageDatabaseHelper(context);
        android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
        android.database.Cursor open = db.rawQuery("SELECT _id FROM roaminfo WHERE endtime IS NULL OR endtime = 0", null);
        boolean inPeriod = open.moveToFirst();
        open.close();
        if (roaming != inPeriod) {
            updateUsage(db, roaming ? "in" : "out", System.currentTimeMillis());
        }
        helper.close();
    }

    /** Start of today in seconds: call and SMS rows dated before it are removed by the daily cleanup. */
    public static long currentDate() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis() / 1000;
    }

    /** Time (millis) of the newest SMS in the phone's SMS store, 0 when there is none. */
    public static long getLastSmsTime() {
        android.database.Cursor c = AppConfig.appContext.getContentResolver().query(android.net.Uri.parse("content://sms"),
                new String[]{"date"}, null, null, "date DESC");
        long last = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                last = c.getLong(0);
            }
            c.close();
        }
        return last;
    }

    /** Name of an operator code (R.array.operators in operatorValues order); "" for none. */
    public static String getOperatorName(Context context, int operatorId) {
        String[] names = context.getResources().getStringArray(R.array.operators);
        String[] codes = context.getResources().getStringArray(R.array.operatorValues);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(String.valueOf(operatorId))) {
                return names[i];
            }
        }
        return "";
    }

    /** Day labels of the usage tab's chart, as its last usage load drew them. */
    public static java.util.List<String> getChartLabels(Context context) {
        return new java.util.ArrayList<String>(UsageLoadTask.chartLabels);
    }
}
