package com.lorlarel.planhound.recommendations;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.UsageLoadTask;
import com.lorlarel.planhound.UsageQuery;
import com.lorlarel.planhound.UsageTotals;
import com.lorlarel.planhound.exceptions.RecommendationException;
import com.lorlarel.planhound.store.ComparisonStore;

import org.json.JSONObject;

/**
 * Refreshes the recommended plans: the last 30 days of stored usage, with the user's operator,
 * circle and connection type, go to the recommendations route; its first page replaces the plans
 * in Recommendations.db and its saving becomes "benefit_percent" (the usage tab's card). When
 * asked (every 15 days), a notification tells the user about the saving.
 */
public class RecommendationManager {

    static final int NOTIFICATION_ID = 203;
    private final Context context;
    private final boolean showNotification;

    public RecommendationManager(Context context, boolean showNotification) {
        this.context = context;
        this.showNotification = showNotification;
    }

    public void refresh() throws RecommendationException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long end = System.currentTimeMillis();
        long start = end - 30L * 24 * 60 * 60 * 1000;
        UsageLoadTask load = new UsageLoadTask(context, null, new UsageQuery(true, start, end, context), null, start, end, null, null);
        load.run();
        UsageTotals usage = load.totals;
        if (usage == null) {
            throw new RecommendationException("no stored usage", null);
        }
        String query = new Uri.Builder()
                .appendQueryParameter("operator", prefs.getString("op", "1"))
                .appendQueryParameter("circle", prefs.getString("region", "1"))
                .appendQueryParameter("conntype", prefs.getString("conntype", "prepaid"))
                .appendQueryParameter("local_minutes", "" + (usage.outgoingLocalMinutes == null ? 0 : usage.outgoingLocalMinutes))
                .appendQueryParameter("std_minutes", "" + (usage.outgoingStdMinutes == null ? 0 : usage.outgoingStdMinutes))
                .appendQueryParameter("sms", "" + (usage.outgoingLocalSms == null ? 0 : usage.outgoingLocalSms + usage.outgoingStdSms))
                .appendQueryParameter("data_mb", "" + (usage.dataMegabytes == null ? 0 : usage.dataMegabytes))
                .build().getEncodedQuery();
        JSONObject answer = ComparisonStore.getInstance(context)
                .save(new RecommendationsDownloader(context, showNotification).download(query, 0), 0);
        int saving = answer.optInt("saving_percent");
        prefs.edit().putString("recommendations_query", query)
                .putString("benefit_percent", saving > 0 ? "" + saving : "").commit();

        if (showNotification && saving > 0) {
            PendingIntent open = PendingIntent.getActivity(context, NOTIFICATION_ID,
                    new Intent(context, RecommendationsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AppUtils.showNotification(R.drawable.ic_recommendations_small_icon, R.drawable.planhound_logo_2013,
                    "Save " + saving + "% on your mobile bill",
                    "Plans that suit your usage are ready. Tap to see them.", open, context, NOTIFICATION_ID);
        }
    }
}
