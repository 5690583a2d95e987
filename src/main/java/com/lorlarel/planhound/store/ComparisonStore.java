package com.lorlarel.planhound.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.lorlarel.planhound.RecommendationItem;
import com.lorlarel.planhound.exceptions.RecommendationException;
import com.lorlarel.planhound.recommendations.RecommendationsDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The recommended plans kept in Recommendations.db, in the server's order, page after page. The
 * query of the last refresh and the paging state are kept in the preferences
 * "recommendations_query", "recommendations_page" and "recommendations_more".
 */
public class ComparisonStore extends SQLiteOpenHelper {

    private static ComparisonStore instance;
    private final Context context;

    private ComparisonStore(Context context) {
        super(context, "Recommendations.db", null, 1);
        this.context = context;
    }

    public static synchronized ComparisonStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ComparisonStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE plans (position INTEGER PRIMARY KEY, plan TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Stores one page of the recommendations answer; page 0 replaces what was stored. */
    public synchronized JSONObject save(String answer, int page) throws RecommendationException {
        try {
            JSONObject json = new JSONObject(answer);
            JSONArray plans = json.getJSONArray("plans");
            SQLiteDatabase db = getWritableDatabase();
            if (page == 0) {
                db.delete("plans", null, null);
            }
            long next = android.database.DatabaseUtils.queryNumEntries(db, "plans");
            for (int i = 0; i < plans.length(); i++) {
                ContentValues row = new ContentValues();
                row.put("position", next + i);
                row.put("plan", plans.getJSONObject(i).toString());
                db.insert("plans", null, row);
            }
            prefs().edit().putInt("recommendations_page", page)
                    .putBoolean("recommendations_more", json.optBoolean("has_more")).commit();
            return json;
        } catch (org.json.JSONException e) {
            throw new RecommendationException("unreadable recommendations", e);
        }
    }

    /** Loads the next page of the last refresh's query and adds it to the stored plans. */
    public void reload() {
        try {
            int page = prefs().getInt("recommendations_page", 0) + 1;
            String query = prefs().getString("recommendations_query", "");
            save(new RecommendationsDownloader(context, false).download(query, page), page);
        } catch (RecommendationException e) {
            e.printStackTrace();
        }
    }

    public boolean hasMore() {
        return prefs().getBoolean("recommendations_more", false);
    }

    public synchronized ArrayList<RecommendationItem> getPlans() {
        ArrayList<RecommendationItem> plans = new ArrayList<RecommendationItem>();
        Cursor c = getReadableDatabase().rawQuery("SELECT plan FROM plans ORDER BY position", null);
        while (c.moveToNext()) {
            try {
                plans.add(new RecommendationItem(c.getString(0)));
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        c.close();
        return plans;
    }
}
