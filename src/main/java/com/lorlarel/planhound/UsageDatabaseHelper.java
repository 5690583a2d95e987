package com.lorlarel.planhound;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The usage database: call and SMS rows copied from the phone's providers (date in seconds), the
 * roaming periods (millis), and the mobile-data readings and per-day data usage (KB) that
 * DataTrackerReceiver records.
 */
public class UsageDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "usage.db";

    private final Context context;

    public UsageDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS call_log_data (log_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS sms_log_data (log_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS roaminfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, starttime INTEGER, endtime INTEGER)");
        prepareDataTables(db);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("database_created", true).commit();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void prepareDataTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS data_readings (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, event TEXT, rx_kb INTEGER, tx_kb INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS data_usage (day TEXT PRIMARY KEY, rx_kb INTEGER, tx_kb INTEGER)");
    }

    /** The counters of the last stored reading (0 and 0 when there is none). */
    public static UsageTotals getLastDataTotals(SQLiteDatabase db) {
        UsageTotals totals = new UsageTotals();
        Cursor c = db.rawQuery("SELECT rx_kb, tx_kb FROM data_readings ORDER BY _id DESC LIMIT 1", null);
        if (c.moveToFirst()) {
            totals.rxKb = c.getLong(0);
            totals.txKb = c.getLong(1);
        }
        c.close();
        return totals;
    }

    public static void insertDataReading(SQLiteDatabase db, String event, long rxKb, long txKb) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("event", event);
        values.put("rx_kb", rxKb);
        values.put("tx_kb", txKb);
        db.insert("data_readings", null, values);
    }

    /** Adds the KB received and sent to today's data usage row. */
    public static void addDataUsage(SQLiteDatabase db, long rxKb, long txKb) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        db.execSQL("INSERT OR IGNORE INTO data_usage (day, rx_kb, tx_kb) VALUES (?, 0, 0)", new Object[]{day});
        db.execSQL("UPDATE data_usage SET rx_kb = rx_kb + ?, tx_kb = tx_kb + ? WHERE day = ?", new Object[]{rxKb, txKb, day});
    }
}
