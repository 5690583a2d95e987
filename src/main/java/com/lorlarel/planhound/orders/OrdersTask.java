/*
 * Fetches the user's orders from the backend (GET /orders.json?auth_token=&category=&page=, a page
 * of PAGE_SIZE orders newest first). Built with an activity, it fetches the first page of each of
 * the four categories and opens OrdersActivity with them; built with a category and an adapter, it
 * fetches that page of the category and appends it to the adapter. Executed with the auth token.
 */
package com.lorlarel.planhound.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorlarel.planhound.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class OrdersTask extends AsyncTask<String, Void, ArrayList<ArrayList<OrderObject>>> {
    public static final int PAGE_SIZE = 10;

    /** The categories in OrdersActivity's tab order, with the intent key of each list. */
    static final String[] CATEGORIES = {"successful", "inprogress", "failure", "notprocessed"};
    static final String[] EXTRAS = {"success", "inprog", "failure", "notprocessed"};

    Context context;
    Activity activity;
    String category;
    OrderListAdapter adapter;
    int page = 1;
    String token;

    public OrdersTask(Context context, String category, OrderListAdapter adapter, int page) {
        this.context = context;
        this.category = category;
        this.adapter = adapter;
        this.page = page;
    }

    public OrdersTask(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /** Fetches again with the token this task was run with (a task runs only once). */
    public void refresh() {
        OrdersTask task = adapter != null ? new OrdersTask(context, category, adapter, page)
                : new OrdersTask(context, activity);
        task.execute(token);
    }

    @Override
    protected ArrayList<ArrayList<OrderObject>> doInBackground(String... params) {
        token = params[0];
        ArrayList<ArrayList<OrderObject>> lists = new ArrayList<ArrayList<OrderObject>>();
        try {
            if (adapter != null) {
                lists.add(fetch(category, page));
            } else {
                for (String c : CATEGORIES) {
                    lists.add(fetch(c, 1));
                }
            }
            return lists;
        } catch (Exception e) {
            Log.i("OrdersTask", "doInBackground Error: " + e.toString());
            return null;
        }
    }

    ArrayList<OrderObject> fetch(String category, int page) throws Exception {
        URL url = new URL(AppConfig.baseUrl + "/orders.json?auth_token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8")
                + "&category=" + category + "&page=" + page);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONArray rows = new JSONObject(out.toString("UTF-8")).getJSONArray("orders");
            ArrayList<OrderObject> orders = new ArrayList<OrderObject>();
            for (int i = 0; i < rows.length(); i++) {
                orders.add(new OrderObject(rows.getJSONObject(i)));
            }
            return orders;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ArrayList<OrderObject>> lists) {
        if (lists == null) {
            Toast.makeText(context, "Could not load your orders, please try again", Toast.LENGTH_LONG).show();
        } else if (adapter != null) {
            adapter.addPage(lists.get(0));
        } else {
            Intent intent = new Intent(activity, OrdersActivity.class);
            for (int i = 0; i < EXTRAS.length; i++) {
                intent.putParcelableArrayListExtra(EXTRAS[i], lists.get(i));
            }
            activity.startActivity(intent);
        }
    }
}
