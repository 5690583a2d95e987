package com.lorlarel.planhound.orders;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.server.BackendRule;
import com.lorlarel.planhound.server.BackendServer;
import com.lorlarel.planhound.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private Store.Order order(Store.Account a, String type, boolean paid) {
        Store.Order o = Store.newOrder(a, type, "149");
        o.number = "9810012345";
        o.operator = "1";
        final boolean pay = paid;
        BackendServer.gateway = new BackendServer.Gateway() {
            @Override
            public boolean paid(Store.Order order) {
                return pay;
            }
        };
        Store.settle(o, true);
        return o;
    }

    /** View orders: four lists from the backend, the next page appended, an order's receipt page, none for a failed one. */
    @Test
    public void ordersOpenInFourListsPageOnAndShowTheReceipt() throws Exception {
        Store.Account a = Store.signUp("o@example.com", "secret", "O", "9810012345");
        for (int i = 0; i < 11; i++) {
            order(a, "mobile", true);
        }
        Store.Order voucher = order(a, "voucher", true);
        order(a, "dth", false);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrdersTask task = new OrdersTask(activity, activity);
        task.onPostExecute(task.doInBackground(a.token));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), opened.getComponent().getClassName());
        ArrayList<OrderObject> success = opened.getParcelableArrayListExtra("success");
        assertEquals(OrdersTask.PAGE_SIZE, success.size());
        assertEquals(String.valueOf(voucher.id), success.get(0).orderId);
        assertEquals(1, opened.<OrderObject>getParcelableArrayListExtra("failure").size());
        assertEquals(0, opened.<OrderObject>getParcelableArrayListExtra("inprog").size());

        // the empty tab's message has the app font, and a recreated screen still lists its orders
        ActivityController<OrdersActivity> screen = Robolectric.buildActivity(OrdersActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        OrderFragment inProgress = (OrderFragment) screen.get().getSupportFragmentManager().getFragments().get(1);
        assertEquals(AppUtils.getTypeface(activity), ((TextView) inProgress.getView().findViewById(R.id.textView1)).getTypeface());
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        OrderFragment successful = (OrderFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("successful", successful.category);
        assertEquals(OrdersTask.PAGE_SIZE, successful.listView.getAdapter().getCount());

        OrderListAdapter adapter = new OrderListAdapter(activity, activity, success, "successful");
        OrdersTask more = new OrdersTask(activity, "successful", adapter, 2);
        more.onPostExecute(more.doInBackground(a.token));
        assertEquals(12, adapter.getCount());
        assertFalse(adapter.hasMore);

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("token", a.token).commit();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(activity, OrderDetailActivity.class).putExtra("order", success.get(0))).setup().get();
        OrderDetailActivity failed = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(activity,
                OrderDetailActivity.class).putExtra("order", opened.<OrderObject>getParcelableArrayListExtra("failure").get(0))).setup().get();
        assertEquals(View.GONE, failed.findViewById(R.id.receipt_link).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.voucher_link).getVisibility());
        View voucherLink = detail.findViewById(R.id.voucher_link);
        assertEquals(View.VISIBLE, voucherLink.getVisibility());
        detail.findViewById(R.id.receipt_link).performClick();
        String url = shadowOf((WebView) detail.findViewById(R.id.order_detail_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.url + "/orders/" + voucher.id + "/receipt?"));
    }
}
