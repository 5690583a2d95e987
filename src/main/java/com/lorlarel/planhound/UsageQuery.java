package com.lorlarel.planhound;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

/**
 * A usage period and the context its logs are read with. Unless cachedOnly is set, a load first
 * copies the period's rows of the phone's call log and SMS store into call_log_data and
 * sms_log_data (dates in seconds).
 */
public class UsageQuery {

    public final boolean cachedOnly;
    public final long startMillis;
    public final long endMillis;
    final Context context;

    public UsageQuery(boolean cachedOnly, long startMillis, long endMillis, Context context) {
        this.cachedOnly = cachedOnly;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    void copyLogs(SQLiteDatabase db, long start, long end) {
        if (cachedOnly) {
            return;
        }
        String[] range = {String.valueOf(start), String.valueOf(end)};
        copy(db, CallLog.Calls.CONTENT_URI, new String[]{"_id", "number", "date", "duration", "type"}, range,
                "INSERT OR REPLACE INTO call_log_data (log_id, number, date, duration, type) VALUES (?, ?, ?, ?, ?)");
        copy(db, Uri.parse("content://sms"), new String[]{"_id", "address", "date", "type"}, range,
                "INSERT OR REPLACE INTO sms_log_data (log_id, number, date, type) VALUES (?, ?, ?, ?)");
    }

    private void copy(SQLiteDatabase db, Uri uri, String[] columns, String[] range, String insert) {
        Cursor c;
        try {
            c = context.getContentResolver().query(uri, columns, "date >= ? AND date <= ?", range, null);
        } catch (SecurityException ex) {
            // no permission to read the log: the rows copied before are used
            return;
        }
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = i == 1 ? c.getString(i) : (Object) c.getLong(i);
                }
                row[2] = c.getLong(2) / 1000;
                db.execSQL(insert, row);
            }
        } finally {
            c.close();
        }
    }
}
