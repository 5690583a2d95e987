/*
 * Rows of one order category: operator and amount, number, date and status. The list is the
 * fragment's own list (OrderFragment opens orders.get(position)), and OrdersTask appends further
 * pages to it; hasMore stays true until a page comes back short.
 */
package com.lorlarel.planhound.orders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.R;

import java.util.ArrayList;

public class OrderListAdapter extends ArrayAdapter<OrderObject> {
    public boolean hasMore = true;
    ArrayList<OrderObject> orders;
    String category;
    Activity activity;

    public OrderListAdapter(Context context, Activity activity, ArrayList<OrderObject> orders, String category) {
        super(context, R.layout.order_list_adapter, orders == null ? new ArrayList<OrderObject>() : orders);
        this.activity = activity;
        this.orders = orders;
        this.category = category;
    }

    /** Appends a page fetched by OrdersTask; a page shorter than OrdersTask.PAGE_SIZE is the last. */
    public void addPage(ArrayList<OrderObject> page) {
        orders.addAll(page);
        hasMore = page.size() >= OrdersTask.PAGE_SIZE;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.order_list_adapter, parent, false);
        }
        OrderObject order = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.order_item_title);
        TextView number = (TextView) row.findViewById(R.id.order_item_number);
        TextView date = (TextView) row.findViewById(R.id.order_item_date);
        TextView status = (TextView) row.findViewById(R.id.order_item_status);
        AppUtils.applyFont(title, activity, true);
        AppUtils.applyFont(number, activity, false);
        AppUtils.applyFont(date, activity, false);
        AppUtils.applyFont(status, activity, false);
        title.setText(order.operator + " : " + "\u20B9" + " " + order.amount);
        number.setText(order.number);
        date.setText(order.orderDate);
        status.setText(order.status);
        return row;
    }
}
