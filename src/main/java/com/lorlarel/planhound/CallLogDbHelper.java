package com.lorlarel.planhound;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The usage database opened for removing old call and SMS rows.
 */
public class CallLogDbHelper extends UsageDatabaseHelper {

    private SQLiteDatabase database;

    public CallLogDbHelper(Context context) {
        super(context);
    }

    public void openWritable() {
        database = getWritableDatabase();
    }

    public int deleteRows(String table, String whereClause) {
        return database.delete(table, whereClause, null);
    }
}
