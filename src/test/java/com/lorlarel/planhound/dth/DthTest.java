package com.lorlarel.planhound.dth;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlarel.planhound.DthOrderStatus;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.recharge.RechargeFormTest;
import com.lorlarel.planhound.recharge.RechargeSignupActivity;
import com.lorlarel.planhound.server.BackendRule;
import com.lorlarel.planhound.server.BackendServer;
import com.lorlarel.planhound.server.Store;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DthTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Buy DTH, signed out: sign-in as the usage tab's DTH card opens it, the backend's form page,
     * its order answer through the page's bridge, the status screen, the orders list.
     */
    @Test
    public void dthOrderReachesTheStatusScreen() throws Exception {
        Store.Account a = Store.signUp("d@example.com", "secret", "D", "9810012345");
        RechargeSignupActivity signup = Robolectric.buildActivity(RechargeSignupActivity.class,
                new Intent().putExtra("launch-dth-activity", true)).setup().get();
        signup.findViewById(R.id.signup_switch).performClick();
        ((EditText) signup.findViewById(R.id.signup_email)).setText("d@example.com");
        ((EditText) signup.findViewById(R.id.signup_password)).setText("secret");
        signup.findViewById(R.id.signup_button).performClick();
        Intent opened = RechargeFormTest.await(() -> shadowOf(signup).getNextStartedActivity());
        DthActivity dth = Robolectric.buildActivity(DthActivity.class, opened).setup().get();
        WebView webView = (WebView) dth.findViewById(R.id.dth_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.url + "/dthmobile/index?") && url.contains("auth_token=" + a.token));

        // The page's form, as the WebView would post it, paid at the gateway; its answer calls the bridge.
        BackendServer.gateway = new BackendServer.Gateway() {
            @Override
            public boolean paid(Store.Order order) {
                return true;
            }
        };
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url + "/dthmobile/order").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("auth_token=" + a.token + "&operator=22&subscriber_id=1234567890&amount=300").getBytes("UTF-8"));
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                page.write(buf, 0, n);
            }
        }
        Matcher call = Pattern.compile("setOrderStatus\\((.*)\\);").matcher(page.toString("UTF-8"));
        assertTrue(call.find());
        JSONArray args = new JSONArray("[" + call.group(1) + "]");
        DthActivity.JsOrderBridge bridge = (DthActivity.JsOrderBridge) shadowOf(webView).getJavascriptInterface("dthorder");
        bridge.setOrderStatus(args.getString(0), args.getString(1), args.getString(2), args.getString(3),
                args.getString(4), args.getString(5), args.getString(6));

        opened = shadowOf(dth).getNextStartedActivity();
        assertEquals(DthStatusActivity.class.getName(), opened.getComponent().getClassName());
        DthStatusActivity status = Robolectric.buildActivity(DthStatusActivity.class, opened).setup().get();
        assertEquals("Recharge Successful", ((TextView) status.findViewById(R.id.dth_status_message)).getText().toString());
        assertEquals("Subscriber ID : 1234567890", ((TextView) status.findViewById(R.id.dth_status_settopbox)).getText().toString());

        // The status screen's orders button: the first page, unsigned, links to the orders list, which the screen signs.
        status.findViewById(R.id.dth_status_orders).performClick();
        DthOrderStatus orders = Robolectric.buildActivity(DthOrderStatus.class, shadowOf(status).getNextStartedActivity()).setup().get();
        WebView ordersView = (WebView) orders.findViewById(R.id.dth_order_status_webview);
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(BackendRule.page(shadowOf(ordersView).getLastLoadedUrl()));
        assertTrue(link.find());
        shadowOf(ordersView).getWebViewClient().shouldOverrideUrlLoading(ordersView, new URL(new URL(backend.url), link.group(1)).toString());
        assertTrue(BackendRule.page(shadowOf(ordersView).getLastLoadedUrl()).contains("1234567890, Rs. 300: Recharge Successful"));
    }
}
