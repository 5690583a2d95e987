package com.lorlarel.planhound;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * One usage load for a period: counts the calls, SMS and mobile data of [start, end] (run in the
 * background by UsageFetchTask), then shows them where it was started: the usage tab's chart and
 * summary, the details screen's pie, daily bars and cumulative line (source = the usage type), or
 * only AppConfig.usageTotals and the summary prefs for the notification.
 */
public class UsageLoadTask {

    /** Rows of daily: calls local / STD, SMS local / STD, roaming local / STD minutes, data in / out KB. */
    static final int CALL_LOCAL = 0, CALL_STD = 1, SMS_LOCAL = 2, SMS_STD = 3, ROAM_LOCAL = 4, ROAM_STD = 5, DATA_IN = 6, DATA_OUT = 7;

    private final Context context;
    private final CleanupHelper rules;
    private final UsageQuery query;
    private final Activity owner;
    final long start;
    final long end;
    private final LinearLayout datesLayout;
    private final LinearLayout progressLayout;
    private final Fragment target;
    private final boolean retainLayout;
    private final String source;

    public UsageTotals totals;
    /** Per day of the period (index 0 = the start day), see the row constants. */
    long[][] daily;
    /** Minutes by class of the other party (CleanupHelper LOCAL_ON_NET..STD_LANDLINE) and SMS local/STD on/off net. */
    long[] callDetails = new long[6];
    long[] smsDetails = new long[4];
    private int attempts = 0;
    /** Day labels of the last chart drawn for the usage tab. */
    static final ArrayList<String> chartLabels = new ArrayList<String>();

    public UsageLoadTask(Context context, CleanupHelper rules, UsageQuery query, Activity owner, long start, long end,
                         LinearLayout datesLayout, LinearLayout progressLayout) {
        this(context, rules, query, owner, start, end, datesLayout, progressLayout, null, false, "notification");
    }

    public UsageLoadTask(Activity owner, UsageQuery query, long start, long end, LinearLayout datesLayout,
                         LinearLayout progressLayout, Fragment target, Boolean retainLayout, String source) {
        this(owner, null, query, owner, start, end, datesLayout, progressLayout, target, retainLayout, source);
    }

    private UsageLoadTask(Context context, CleanupHelper rules, UsageQuery query, Activity owner, long start, long end,
                          LinearLayout datesLayout, LinearLayout progressLayout, Fragment target, Boolean retainLayout, String source) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.rules = rules != null ? rules : CleanupHelper.forContext(this.context);
        this.query = query;
        this.owner = owner;
        this.start = start;
        this.end = end;
        this.datesLayout = datesLayout;
        this.progressLayout = progressLayout;
        this.target = target;
        this.retainLayout = retainLayout != null && retainLayout;
        this.source = source;
    }

    /** Start of each day of the period, in millis. */
    ArrayList<Long> dayStarts() {
        ArrayList<Long> days = new ArrayList<Long>();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (day.getTimeInMillis() <= end) {
            days.add(day.getTimeInMillis());
            day.add(Calendar.DATE, 1);
        }
        return days;
    }

    private static int dayIndex(ArrayList<Long> days, long millis) {
        int i = days.size() - 1;
        while (i > 0 && days.get(i) > millis) {
            i--;
        }
        return i;
    }

    /** Counts the period; runs off the main thread. */
    public void run() {
        UsageDatabaseHelper helper = new UsageDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            query.copyLogs(db, start, end);
            ArrayList<Long> days = dayStarts();
            daily = new long[8][days.size()];
            long[] out = new long[7], in = new long[7], sms = new long[7];
            long incomingSms = 0, roamOut = 0, roamIn = 0, roamStd = 0;

            ArrayList<long[]> roaming = new ArrayList<long[]>();
            Cursor c = db.rawQuery("SELECT starttime, endtime FROM roaminfo", null);
            while (c.moveToNext()) {
                roaming.add(new long[]{c.getLong(0), c.isNull(1) || c.getLong(1) == 0 ? Long.MAX_VALUE : c.getLong(1)});
            }
            c.close();

            String[] range = {String.valueOf(start / 1000), String.valueOf(end / 1000)};
            c = db.rawQuery("SELECT number, date, duration, type FROM call_log_data WHERE date >= ? AND date <= ?", range);
            while (c.moveToNext()) {
                long minutes = (c.getLong(2) + 59) / 60;
                if (minutes == 0) {
                    continue;
                }
                long millis = c.getLong(1) * 1000;
                boolean outgoing = c.getInt(3) == CallLog.Calls.OUTGOING_TYPE;
                int kind = rules.classify(c.getString(0));
                boolean std = kind >= CleanupHelper.STD_ON_NET;
                int day = dayIndex(days, millis);
                if (isRoaming(roaming, millis)) {
                    if (!outgoing) {
                        roamIn += minutes;
                    } else if (std) {
                        roamStd += minutes;
                    } else {
                        roamOut += minutes;
                    }
                    daily[outgoing && std ? ROAM_STD : ROAM_LOCAL][day] += minutes;
                    continue;
                }
                (outgoing ? out : in)[kind] += minutes;
                if (kind < CleanupHelper.ISD) {
                    callDetails[kind] += minutes;
                }
                daily[std ? CALL_STD : CALL_LOCAL][day] += minutes;
            }
            c.close();

            c = db.rawQuery("SELECT number, date, type FROM sms_log_data WHERE date >= ? AND date <= ?", range);
            while (c.moveToNext()) {
                int day = dayIndex(days, c.getLong(1) * 1000);
                if (c.getInt(2) != Telephony.Sms.MESSAGE_TYPE_SENT) {
                    incomingSms++;
                    daily[SMS_LOCAL][day]++;
                    continue;
                }
                int kind = rules.classify(c.getString(0));
                sms[kind]++;
                boolean std = kind >= CleanupHelper.STD_ON_NET;
                if (kind != CleanupHelper.ISD && kind != CleanupHelper.LOCAL_LANDLINE && kind != CleanupHelper.STD_LANDLINE) {
                    smsDetails[(std ? 2 : 0) + (kind % 3)]++;
                }
                daily[std ? SMS_STD : SMS_LOCAL][day]++;
            }
            c.close();

            HashMap<String, Integer> dayNames = new HashMap<String, Integer>();
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            for (int i = 0; i < days.size(); i++) {
                dayNames.put(dayFormat.format(days.get(i)), i);
            }
            UsageDatabaseHelper.prepareDataTables(db);
            c = db.rawQuery("SELECT day, rx_kb, tx_kb FROM data_usage", null);
            long rx = 0, tx = 0;
            while (c.moveToNext()) {
                Integer day = dayNames.get(c.getString(0));
                if (day != null) {
                    daily[DATA_IN][day] += c.getLong(1);
                    daily[DATA_OUT][day] += c.getLong(2);
                    rx += c.getLong(1);
                    tx += c.getLong(2);
                }
            }
            c.close();

            UsageTotals t = new UsageTotals();
            t.rxKb = rx;
            t.txKb = tx;
            t.dataMegabytes = (rx + tx) / 1024;
            t.outgoingLocalMinutes = out[CleanupHelper.LOCAL_ON_NET] + out[CleanupHelper.LOCAL_OFF_NET] + out[CleanupHelper.LOCAL_LANDLINE];
            t.outgoingStdMinutes = out[CleanupHelper.STD_ON_NET] + out[CleanupHelper.STD_OFF_NET] + out[CleanupHelper.STD_LANDLINE];
            t.outgoingIsdMinutes = out[CleanupHelper.ISD];
            t.incomingLocalMinutes = in[CleanupHelper.LOCAL_ON_NET] + in[CleanupHelper.LOCAL_OFF_NET] + in[CleanupHelper.LOCAL_LANDLINE];
            t.incomingStdMinutes = in[CleanupHelper.STD_ON_NET] + in[CleanupHelper.STD_OFF_NET] + in[CleanupHelper.STD_LANDLINE];
            t.incomingIsdMinutes = in[CleanupHelper.ISD];
            t.outgoingLocalSms = sms[CleanupHelper.LOCAL_ON_NET] + sms[CleanupHelper.LOCAL_OFF_NET] + sms[CleanupHelper.LOCAL_LANDLINE];
            t.outgoingStdSms = sms[CleanupHelper.STD_ON_NET] + sms[CleanupHelper.STD_OFF_NET] + sms[CleanupHelper.STD_LANDLINE];
            t.outgoingIsdSms = sms[CleanupHelper.ISD];
            t.incomingSms = incomingSms;
            t.roamingOutgoingMinutes = roamOut;
            t.roamingIncomingMinutes = roamIn;
            t.roamingStdMinutes = roamStd;
            totals = t;
        } finally {
            db.close();
            helper.close();
        }
    }

    private static boolean isRoaming(ArrayList<long[]> periods, long millis) {
        for (long[] p : periods) {
            if (millis >= p[0] && millis <= p[1]) {
                return true;
            }
        }
        return false;
    }

    long callMinutes() {
        return totals.outgoingLocalMinutes + totals.outgoingStdMinutes + totals.outgoingIsdMinutes
                + totals.incomingLocalMinutes + totals.incomingStdMinutes + totals.incomingIsdMinutes;
    }

    long smsCount() {
        return totals.outgoingLocalSms + totals.outgoingStdSms + totals.outgoingIsdSms + totals.incomingSms;
    }

    long roamingMinutes() {
        return totals.roamingOutgoingMinutes + totals.roamingIncomingMinutes + totals.roamingStdMinutes;
    }

    /** Keeps the totals for the notification and the status-bar summary, and refreshes that summary. */
    private void publish() {
        if (AppConfig.usageTotals == null) {
            AppConfig.usageTotals = new UsageTotals[2];
        }
        AppConfig.usageTotals[1] = totals;
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = prefs.edit()
                .putString("notification_calls", callMinutes() + " MINS")
                .putString("notification_sms", smsCount() + " SMS")
                .putString("notification_data", totals.dataMegabytes + " MB");
        if (prefs.getString("ussd_bal", null) != null) {
            // the balance read from the last USSD reply
            editor.putString("notification_balance", "\u20B9" + prefs.getString("ussd_bal", null));
        }
        editor.commit();
        context.startService(new Intent(context, PersistentInfoService.class));
    }

    /** Shows the counted period; runs on the main thread. */
    void show() {
        if (totals == null) {
            return;
        }
        if (target instanceof UsageFragment) {
            publish();
            if (target.getView() != null) {
                long days = daily[DATA_IN].length;
                ((UsageFragment) target).setupChart(days <= 1 ? 1 : days <= 7 ? 2 : 3, lineData(DATA_IN, DATA_OUT, 1024), (int) rules.operatorId);
            }
        } else if (target != null) {
            if (!showDetails()) {
                return;
            }
        } else {
            publish();
        }
        if (!retainLayout && datesLayout != null) {
            datesLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the details screen (owner's static moreFragment / cumulativeFragment and the daily
     * target); false when its pages are not built yet (tried again shortly).
     */
    private boolean showDetails() {
        MoreDetailsFragment more = UsageDetailsActivity.moreFragment;
        CumulativeDetailsFragment cumulative = UsageDetailsActivity.cumulativeFragment;
        DailyDetailsFragment dailyPage = (DailyDetailsFragment) target;
        if (more.chart == null || dailyPage.barChart == null || cumulative.chart == null) {
            if (attempts++ < 50) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                }, 100);
            }
            return false;
        }
        int first;
        long total;
        Long[] values;
        Long[] details;
        if (source.equalsIgnoreCase("sms")) {
            first = SMS_LOCAL;
            total = smsCount();
            values = new Long[]{totals.outgoingLocalSms + totals.incomingSms, totals.outgoingStdSms + totals.outgoingIsdSms};
            details = box(smsDetails);
        } else if (source.equalsIgnoreCase("roam")) {
            first = ROAM_LOCAL;
            total = roamingMinutes();
            values = new Long[]{totals.roamingOutgoingMinutes, totals.roamingStdMinutes, totals.roamingIncomingMinutes};
            details = new Long[0];
        } else if (source.equalsIgnoreCase("data")) {
            first = DATA_IN;
            total = totals.dataMegabytes;
            values = new Long[]{totals.rxKb, totals.txKb};
            details = new Long[0];
        } else {
            first = CALL_LOCAL;
            total = callMinutes();
            values = new Long[]{totals.outgoingLocalMinutes + totals.incomingLocalMinutes,
                    totals.outgoingStdMinutes + totals.outgoingIsdMinutes + totals.incomingStdMinutes + totals.incomingIsdMinutes};
            details = box(callDetails);
        }
        ((UsageDetailsActivity) owner).updateUsageLabels(total);
        more.populateChart(values.length, values, details);
        long divisor = first == DATA_IN ? 1024 : 1;
        ArrayList<Long> a = new ArrayList<Long>(), b = new ArrayList<Long>(), sum = new ArrayList<Long>();
        for (int i = 0; i < daily[first].length; i++) {
            a.add(daily[first][i] / divisor);
            b.add(daily[first + 1][i] / divisor);
            sum.add((daily[first][i] + daily[first + 1][i]) / divisor);
        }
        dailyPage.setChartData(start, end, a, b);
        cumulative.setupChart(cumulative.buildChartData(start, end, sum));
        return true;
    }

    private static Long[] box(long[] values) {
        Long[] boxed = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            boxed[i] = values[i];
        }
        return boxed;
    }

    /** One line of the daily sum of two rows of daily, divided by divisor. */
    private LineData lineData(int rowA, int rowB, long divisor) {
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        SimpleDateFormat label = new SimpleDateFormat("dd-MMM");
        ArrayList<Long> days = dayStarts();
        for (int i = 0; i < days.size(); i++) {
            labels.add(label.format(days.get(i)));
            entries.add(new Entry((float) (daily[rowA][i] + daily[rowB][i]) / divisor, i));
        }
        chartLabels.clear();
        chartLabels.addAll(labels);
        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(new LineDataSet(entries, ""));
        return new LineData(labels, sets);
    }
}
