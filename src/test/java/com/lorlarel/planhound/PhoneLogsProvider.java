package com.lorlarel.planhound;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.HashMap;

/** The phone's call log (authority call_log) and SMS store (sms) for tests: rows given by the test. */
public class PhoneLogsProvider extends ContentProvider {

    static final HashMap<String, MatrixCursor> ROWS = new HashMap<String, MatrixCursor>();

    static MatrixCursor calls() {
        return give("call_log", new MatrixCursor(new String[]{"_id", "number", "date", "duration", "type"}));
    }

    static MatrixCursor sms() {
        return give("sms", new MatrixCursor(new String[]{"_id", "address", "date", "type"}));
    }

    private static MatrixCursor give(String authority, MatrixCursor rows) {
        ROWS.put(authority, rows);
        Robolectric.setupContentProvider(PhoneLogsProvider.class, authority);
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return ROWS.remove(uri.getAuthority());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
