package com.lorlarel.planhound;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorlarel.planhound.recharge.RechargeOrder;

import java.util.ArrayList;

/**
 * The orders table of "OrderDB", on the database its caller opens: StatusActivity inserts each
 * order it shows, StatusCheckerService loads the pending ones (not completed), counts their
 * retries and completes them. The SDK's OrderDatabase shares the table, so the columns are its
 * own: title holds target and retry_mode holds orderState.
 */
public class OrderStore {
    public ArrayList<RechargeOrder> orders = new ArrayList<RechargeOrder>();

    public OrderStore(Context context) {
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS orders (order_id TEXT PRIMARY KEY, title TEXT, status TEXT,"
                + " description TEXT, amount TEXT, carrier TEXT, number TEXT, status_code TEXT,"
                + " retry_mode TEXT, retry_count INTEGER, completed INTEGER)");
    }

    /** Stores the order; one already final (success "6", failure "3"/"7") is stored completed. */
    public void insertOrder(SQLiteDatabase db, RechargeOrder order) {
        if (order.orderId == null || order.orderId.length() == 0) {
            return;
        }
        createTable(db);
        ContentValues values = new ContentValues();
        values.put("order_id", order.orderId);
        values.put("title", order.target);
        values.put("status", order.status);
        values.put("description", order.statusDescription);
        values.put("amount", order.amount);
        values.put("carrier", order.carrier);
        values.put("number", order.number);
        values.put("status_code", order.statusCode);
        values.put("retry_mode", order.orderState);
        values.put("retry_count", order.retryCount);
        values.put("completed", order.statusCode.matches("6|3|7") ? 1 : 0);
        db.insertWithOnConflict("orders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Fills orders with the orders not yet completed. */
    public void loadOrders(SQLiteDatabase db) {
        createTable(db);
        orders.clear();
        Cursor cursor = db.query("orders", null, "completed = ?", new String[]{"0"}, null, null, null);
        while (cursor.moveToNext()) {
            RechargeOrder order = new RechargeOrder(cursor.getString(0), cursor.getString(5), cursor.getString(6),
                    cursor.getString(4), cursor.getString(2), cursor.getString(7), cursor.getString(3));
            order.target = cursor.getString(1);
            order.orderState = cursor.getString(8);
            order.retryCount = cursor.getInt(9);
            orders.add(order);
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

    public void close() {
        orders.clear();
    }
}
