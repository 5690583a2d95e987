// Stand-in for PayU's payment page (custom browser Bank): a payment posted to it never completes.
// It answers failure the way PayU does: PayU's failure fields are posted to the merchant's furl,
// and PayU's response with the furl's answer goes to the callback's failure method.
package com.payu.custombrowser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Bank {

    private static final String[] ECHOED = {"key", "txnid", "amount", "productinfo", "firstname",
            "email", "phone", "udf1", "udf2", "udf3", "udf4", "udf5"};

    private final b_2 callback;
    private final WebView page;
    private Map<String, String> magicRetryUrls = new HashMap<String, String>();

    Bank(Context context, b_2 callback) {
        this.callback = callback;
        this.page = new PaymentPage(context);
    }

    WebView page() {
        return page;
    }

    /** The pages magic retry may reload, with their post data. */
    public void a(Map<String, String> urls) {
        this.magicRetryUrls = urls;
    }

    private void answer(final String postData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> form = new HashMap<String, String>();
                for (String pair : postData.split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
                Map<String, String> response = new HashMap<String, String>();
                for (String name : ECHOED) {
                    response.put(name, form.containsKey(name) ? form.get(name) : "");
                }
                response.put("mode", String.valueOf(form.get("pg")));
                response.put("status", "failure");
                response.put("unmappedstatus", "failed");
                response.put("error_Message", "Payment not completed");
                final String payuResponse = new JSONObject(response).toString();
                final String merchantResponse = postToMerchant(form.get("furl"), response);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(payuResponse, merchantResponse);
                    }
                });
            }
        }).start();
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** Posts the response to the merchant's failure url; its answer, or null when it gives none. */
    private static String postToMerchant(String furl, Map<String, String> response) {
        if (furl == null || !furl.startsWith("http")) {
            return null;
        }
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : response.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(furl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** The page the payment is posted to. */
    private class PaymentPage extends WebView {

        PaymentPage(Context context) {
            super(context);
        }

        @Override
        public void postUrl(String url, byte[] postData) {
            answer(new String(postData));
        }
    }
}
