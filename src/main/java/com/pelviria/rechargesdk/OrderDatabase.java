package com.pelviria.rechargesdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelviria.rechargesdk.recharge.RechargeStatus;

import java.util.ArrayList;

/**
 * The orders table of "OrderDB": StatusActivity saves each order it shows, StatusCheckerService
 * loads the pending ones (not completed), counts their retries and completes them.
 */
public class OrderDatabase extends SQLiteOpenHelper {
    public ArrayList<RechargeStatus> orders = new ArrayList<>();

    public OrderDatabase(Context context) {
        super(context, "OrderDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS orders (order_id TEXT PRIMARY KEY, title TEXT, status TEXT,"
                + " description TEXT, amount TEXT, carrier TEXT, number TEXT, status_code TEXT,"
                + " retry_mode TEXT, retry_count INTEGER, completed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the order; one already final (success "6", failure "3"/"7") is stored completed. */
    public void saveOrder(SQLiteDatabase db, RechargeStatus status) {
        if (status.orderId == null || status.orderId.length() == 0) {
            return;
        }
        onCreate(db);
        ContentValues values = new ContentValues();
        values.put("order_id", status.orderId);
        values.put("title", status.title.length() > 0 ? status.title
                : status.carrier + " " + status.number + " \u20b9" + status.amount);
        values.put("status", status.status);
        values.put("description", status.description);
        values.put("amount", status.amount);
        values.put("carrier", status.carrier);
        values.put("number", status.number);
        values.put("status_code", status.statusCode);
        values.put("retry_mode", status.retryMode);
        values.put("retry_count", status.retryCount);
        values.put("completed", status.statusCode.matches("6|3|7") ? 1 : 0);
        db.insertWithOnConflict("orders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Fills orders with the orders not yet completed. */
    public void loadOrders(SQLiteDatabase db) {
        onCreate(db);
        orders.clear();
        Cursor cursor = db.query("orders", null, "completed = ?", new String[]{"0"}, null, null, null);
        while (cursor.moveToNext()) {
            RechargeStatus status = new RechargeStatus(cursor.getString(0), cursor.getString(5),
                    cursor.getString(6), cursor.getString(4), cursor.getString(2), cursor.getString(7),
                    cursor.getString(3));
            status.title = cursor.getString(1);
            status.retryMode = cursor.getString(8);
            status.retryCount = cursor.getInt(9);
            orders.add(status);
        }
        cursor.close();
    }

    public void updateRetryCount(SQLiteDatabase db, String orderId, int retryCount) {
        ContentValues values = new ContentValues();
        values.put("retry_count", retryCount);
        db.update("orders", values, "order_id = ?", new String[]{orderId});
    }

    public void completeOrder(SQLiteDatabase db, String orderId) {
        ContentValues values = new ContentValues();
        values.put("completed", 1);
        db.update("orders", values, "order_id = ?", new String[]{orderId});
    }
}
