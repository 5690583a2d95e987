package com.lorlarel.planhound.server;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The backend routes through their HTTP contract, as the app's callers send and read them, while
 * those callers do not compile yet. Run under Robolectric so that the server is the one the app's
 * code in the same sandbox reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendServerTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private int status;

    private String call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    private String get(String path) throws Exception {
        return call(path, null);
    }

    private String signUp(String email) throws Exception {
        return new JSONObject(call("/users/sign_up.json", "email=" + email + "&password=secret&name=A&mobile_number=9810012345"))
                .getString("auth_token");
    }

    private Store.Order order(String token, String type, String number, String operator, String amount) {
        Store.Order o = Store.newOrder(Store.byToken(token), type, amount);
        o.number = number;
        o.operator = operator;
        o.region = "5";
        return o;
    }

    @Test
    public void numberLookupGivesOperatorAndCircleOfTheSeries() throws Exception {
        JSONObject known = new JSONObject(get("/convertnumber.json?id=%2B919810012345"));
        assertEquals(1, known.getInt("o"));
        assertEquals(5, known.getInt("r"));
        assertEquals(9, new JSONObject(get("/convertnumber.json?id=98109")).getInt("o"));
        JSONObject unknown = new JSONObject(get("/convertnumber.json?id=1111"));
        assertEquals(-1, unknown.getInt("o"));
        assertEquals(-1, unknown.getInt("r"));
    }

    @Test
    public void signInHandsOutTheTokenTheOtherRoutesRequire() throws Exception {
        String token = signUp("a@site.example");
        assertFalse(new JSONObject(call("/users/sign_up.json", "email=a@site.example&password=x")).getBoolean("success"));
        assertFalse(new JSONObject(call("/users/sign_in.json", "email=a@site.example&password=wrong")).getBoolean("success"));
        assertEquals(token, new JSONObject(call("/users/sign_in.json", "email=a@site.example&password=secret")).getString("auth_token"));

        get("/recharge/getusernumbers.json?auth_token=");
        assertEquals(401, status);
        assertEquals("[]", get("/recharge/getusernumbers.json?auth_token=" + token));
    }

    @Test
    public void paymentsStayUnpaidUnlessTheGatewayConfirms() throws Exception {
        String token = signUp("a@site.example");
        Store.Order pending = order(token, "mobile", "9810012345", "1", "100");
        Store.Order failed = order(token, "mobile", "9810012345", "1", "50");
        Store.Order bank = order(token, "mobile", "9810012345", "1", "20");
        String q = "?auth_token=" + token + "&mode=CC&txnid=";

        assertTrue(get("/recharge/recieve" + q + pending.txnId + "&txamount=100").matches(pending.txnId + "," + pending.id + ",2,Payment Pending,.+"));
        assertTrue(get("/recharge/failure" + q + failed.txnId + "&txamount=50").startsWith(failed.txnId + "," + failed.id + ",7,"));
        assertTrue(call("/tpslredirect", "auth_token=" + token + "&txid=" + bank.txnId + "&txamount=20&bank=SBI")
                .contains("setOrderStatus(\"true\",\"Airtel\",\"7\",\"Payment Failed\""));
        assertTrue(get("/apprecharge" + q + pending.txnId + "&txamount=99").contains("Order not found"));
        assertTrue(get("/appwallet?auth_token=" + token + "&mode=CC&txamount=100").contains("setWalletStatus(\"false\",\"100\",\"0\",\"0\")"));
        assertEquals("0", new JSONObject(get("/wallet.json?auth_token=" + token)).getString("balance"));

        BackendServer.gateway = o -> true;
        Store.Order topUp = order(token, "wallet", "", "", "150");
        assertEquals("true,150,0,150", get("/wallet/recieve" + q + topUp.txnId + "&txamount=150"));
        JSONObject wallet = new JSONObject(get("/wallet.json?auth_token=" + token));
        assertEquals("150", wallet.getString("balance"));
        assertFalse(wallet.getString("expiry_date").isEmpty());
        Store.Order paid = order(token, "mobile", "9810012345", "1", "30");
        assertTrue(get("/recharge/recieve" + q + paid.txnId + "&txamount=30").startsWith(paid.txnId + "," + paid.id + ",6,"));
        assertTrue(get("/orders/" + paid.txnId + "/receipt?auth_token=" + token).contains("Recharge Successful"));
        assertTrue(get("/orders/" + paid.id + "/receipt?auth_token=" + signUp("b@site.example")).contains("Order not found"));
    }

    @Test
    public void accountAndPhoneAreConfirmedByTheCodesSent() throws Exception {
        String token = signUp("a@site.example");
        Store.Account account = Store.byToken(token);
        assertFalse(new JSONObject(get("/wallet.json?auth_token=" + token)).getBoolean("verified"));
        assertTrue(new JSONObject(get("/wallet/confirm_account.json?auth_token=" + token + "&confirmation_code=x")).getBoolean("errorflag"));
        assertFalse(new JSONObject(get("/wallet/confirm_account.json?auth_token=" + token + "&confirmation_code=" + account.confirmationCode)).getBoolean("errorflag"));
        assertTrue(new JSONObject(get("/wallet.json?auth_token=" + token)).getBoolean("verified"));

        String phone = "&phone_number=9810012345";
        assertTrue(new JSONObject(call("/wallet/initiate_otp_verification?auth_token=" + token + phone, "")).getBoolean("success"));
        assertTrue(new JSONObject(call("/wallet/confirm_otp_verification?auth_token=" + token + phone + "&otp=x", "")).getBoolean("invalid_otp"));
        String otp = account.otps.get("9810012345");
        assertTrue(new JSONObject(call("/wallet/confirm_otp_verification?auth_token=" + token + phone + "&otp=" + otp, "")).getBoolean("success"));
        assertTrue(new JSONObject(call("/wallet/initiate_otp_verification?auth_token=" + token + phone, "")).getString("message").contains("Number already confirmed"));
    }

    @Test
    public void rechargedNumbersBecomeTheUsersNumbersAndConnections() throws Exception {
        String token = signUp("a@site.example");
        order(token, "mobile", "9810012345", "1", "100");
        order(token, "mobile", "9820012345", "9", "50");
        Store.Order last = order(token, "mobile", "9810012345", "1", "98");
        last.packId = "a-d1";
        last.payment = "paid";
        Store.byToken(token).hiddenNumbers.add("9820012345");

        JSONArray numbers = new JSONArray(get("/recharge/getusernumbers.json?auth_token=" + token));
        assertEquals(2, numbers.length());
        assertEquals("98", numbers.getJSONObject(0).getString("amount"));
        assertEquals("Vodafone", numbers.getJSONObject(1).getString("operatorname"));

        JSONArray connections = new JSONObject(get("/syncapi/get_connections.json?auth_token=" + token)).getJSONArray("connections");
        assertEquals(1, connections.length());
        JSONObject connection = connections.getJSONObject(0);
        assertEquals("9810012345", connection.getString("number_sub_id"));
        assertEquals(98, connection.getInt("last_paid_amount"));
        assertEquals("1GB 3G Pack", connection.getJSONArray("recharge_history").getJSONObject(0).getString("pack_name"));
    }

    @Test
    public void plansHostPagesPacksByPriceAndServesRateCards() throws Exception {
        JSONArray first = new JSONArray(get("/topuptype/data.json?region_id=5&unique_provider_id=1&amount=0&type=prepaid"));
        assertEquals(3, first.length());
        assertEquals("a-d1", first.getJSONObject(0).getString("id"));
        JSONArray more = new JSONArray(get("/topuptype/data.json?region_id=5&unique_provider_id=1&amount=175&type=prepaid"));
        assertEquals(1, more.length());
        assertEquals("449", more.getJSONObject(0).getString("price"));

        JSONObject card = new JSONObject(get(first.getJSONObject(0).getString("plan_url").replace("html", "json")));
        assertEquals("1GB 3G Pack", card.getString("title"));
        assertEquals("Rs. 98", card.getJSONArray("rates").getJSONObject(0).getString("value"));
    }

    @Test
    public void couponIsValidUntilItsDate() throws Exception {
        JSONObject coupon = new JSONObject(get("/WELCOME50.json"));
        assertTrue(coupon.getBoolean("is_valid"));
        assertTrue(coupon.getString("offer_image_url").startsWith(backend.url));
        assertFalse(new JSONObject(get("/DIWALI15.json")).getBoolean("is_valid"));
        get("/NOSUCH.json");
        assertEquals(404, status);
    }

    @Test
    public void dthOrderFromTheFormIsListedAndReportedUnpaid() throws Exception {
        String token = signUp("a@site.example");
        String page = call("/dthmobile/order", "auth_token=" + token + "&operator=22&subscriber_id=1234567&amount=300");
        assertTrue(page.contains("setOrderStatus(\"false\",\"\",\"Payment Failed\""));
        assertTrue(get("/dth_orders?mobile=true&auth_token=" + token).contains("Dish TV 1234567, Rs. 300: Payment Failed"));
    }
}
