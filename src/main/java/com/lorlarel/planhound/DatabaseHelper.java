package com.lorlarel.planhound;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The user's synced connections in Connections.db: ConnectionsSyncService saves them, the
 * connections tab reads, updates and deletes them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "Connections.db";
    static final String TABLE = "connections";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (number_sub_id TEXT PRIMARY KEY, contact_name TEXT, contact_photo BLOB, search_type TEXT, "
                + "unique_provider_id TEXT, account_no TEXT, region_id TEXT, connection_type INTEGER, last_recharge_at TEXT, last_balance INTEGER, "
                + "last_paid_amount INTEGER, hot_bill_amount INTEGER, hot_bill_date TEXT, hot_bill INTEGER, hot_bill_status INTEGER, recharge_history TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    ContentValues values(ConnectionDetails c) {
        ContentValues v = new ContentValues();
        v.put("number_sub_id", c.subscriberId);
        v.put("contact_name", c.contactName);
        v.put("contact_photo", c.contactImage);
        v.put("search_type", c.serviceType);
        v.put("unique_provider_id", c.operatorId);
        v.put("account_no", c.accountId);
        v.put("region_id", c.circle);
        v.put("connection_type", c.isPrepaid ? 1 : 0);
        v.put("last_recharge_at", c.lastRechargeAt);
        v.put("last_balance", c.lastBalance);
        v.put("last_paid_amount", c.lastAmount);
        v.put("hot_bill_amount", c.dueAmount);
        v.put("hot_bill_date", c.hotBillDate);
        v.put("hot_bill", c.isHotBill ? 1 : 0);
        v.put("hot_bill_status", c.hotBillStatus);
        v.put("recharge_history", c.rechargeHistoryJson);
        return v;
    }

    /** Replaces the stored connections with the synced list; false when the write fails. */
    public boolean saveConnections(ArrayList<ConnectionDetails> connections) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (ConnectionDetails c : connections)
                db.insertOrThrow(TABLE, null, values(c));
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public ArrayList<ConnectionDetails> getConnections() {
        ArrayList<ConnectionDetails> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.query(TABLE, null, null, null, null, null, null);
        while (cur.moveToNext()) {
            String number = cur.getString(cur.getColumnIndex("number_sub_id"));
            String history = cur.getString(cur.getColumnIndex("recharge_history"));
            list.add(new ConnectionDetails(cur.getString(cur.getColumnIndex("contact_name")), cur.getBlob(cur.getColumnIndex("contact_photo")), number,
                    cur.getString(cur.getColumnIndex("search_type")), cur.getString(cur.getColumnIndex("unique_provider_id")),
                    cur.getString(cur.getColumnIndex("account_no")), cur.getString(cur.getColumnIndex("region_id")),
                    cur.getInt(cur.getColumnIndex("connection_type")) == 1, cur.getString(cur.getColumnIndex("last_recharge_at")),
                    cur.getInt(cur.getColumnIndex("last_balance")), cur.getInt(cur.getColumnIndex("last_paid_amount")),
                    cur.getInt(cur.getColumnIndex("hot_bill_amount")), cur.getString(cur.getColumnIndex("hot_bill_date")),
                    cur.getInt(cur.getColumnIndex("hot_bill")) == 1, cur.getInt(cur.getColumnIndex("hot_bill_status")), history, history(number, history)));
        }
        cur.close();
        db.close();
        return list;
    }

    /** Rebuilds the recharge history from the stored "recharge_history" JSON array. */
    ArrayList<ConnectionRechargeHistory> history(String number, String json) {
        ArrayList<ConnectionRechargeHistory> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new ConnectionRechargeHistory(number, o.optString("amount"), o.optString("pack_benefit_type"), o.optString("pack_id"),
                        o.optString("pack_name"), o.optBoolean("hot_bill", false)));
            }
        } catch (JSONException | NullPointerException e) {
        }
        return list;
    }

    /** Writes one column of the connection (e.g. "hot_bill") back to its row. */
    public void updateConnection(ConnectionDetails connection, String column) {
        ContentValues v = values(connection);
        for (String key : new HashSet<>(v.keySet()))
            if (!key.equals(column))
                v.remove(key);
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE, v, "number_sub_id = ?", new String[]{connection.subscriberId});
        db.close();
    }

    public void deleteConnection(String subscriberId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, "number_sub_id = ?", new String[]{subscriberId});
        db.close();
    }
}
