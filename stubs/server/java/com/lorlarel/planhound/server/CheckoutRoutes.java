/*
 * Stand-in for the express checkout gateway that the checkout library (in.dortarix.ec.sdk) talks to
 * at Environment.getUrlString(). It creates transactions from the fields it receives and never
 * marks one paid:
 *   GET|POST /txns  a payment's fields (order_id, merchant_id, payment_method_type, ...)
 *        -> {order_id, txn_id, status, payment_url[, post_parameters]}; post_parameters when the
 *        payment's authentication_method is POST, else the payment_url carries them;
 *        400 {status, error_message} when a basic field is missing
 *   /txns/<txn_id>/authenticate  the authentication page the browser opens -> {order_id, txn_id, status}
 *   GET  /merchant/ipay?order_id=&merchant_id=&payment_options=&mobile=true  the hosted checkout
 *        page -> {order_id, merchant_id, payment_options, status}
 */
package com.lorlarel.planhound.server;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import static com.lorlarel.planhound.server.Call.obj;

public class CheckoutRoutes implements BackendServer.Area {

    private static final Map<String, Map<String, String>> txns = new LinkedHashMap<>();

    @Override
    public void register(BackendServer server) {
        server.route("/txns", this::createTxn);
        server.route(Pattern.compile("/txns/([^/]+)/authenticate"), this::authenticate);
        server.route("/merchant/ipay", this::hostedCheckout);
    }

    /** The fields a transaction was created with, and its status; null for an unknown txn_id. */
    public static synchronized Map<String, String> txn(String txnId) {
        return txns.get(txnId);
    }

    void createTxn(Call c) throws Exception {
        for (String field : new String[]{"order_id", "merchant_id", "payment_method_type"}) {
            if (c.param(field).isEmpty()) {
                c.send(400, "application/json", Call.toJson(obj("status", "error", "error_message", field + " is missing")));
                return;
            }
        }
        Map<String, String> txn = new HashMap<>(c.params);
        String txnId;
        synchronized (CheckoutRoutes.class) {
            txnId = c.param("merchant_id") + "-" + c.param("order_id") + "-" + (txns.size() + 1);
            txn.put("txn_id", txnId);
            txn.put("status", "PENDING_VBV");
            txns.put(txnId, txn);
        }
        String url = c.base() + "/txns/" + URLEncoder.encode(txnId, "UTF-8") + "/authenticate";
        Map<String, Object> answer = obj("order_id", txn.get("order_id"), "txn_id", txnId, "status", txn.get("status"));
        if ("POST".equals(c.param("authentication_method"))) {
            answer.put("payment_url", url);
            answer.put("post_parameters", obj("txn_id", txnId));
        } else {
            answer.put("payment_url", url + "?txn_id=" + URLEncoder.encode(txnId, "UTF-8"));
        }
        c.json(answer);
    }

    /** The bank's page is not here, so the transaction stays unpaid whatever the browser sends. */
    void authenticate(Call c) throws Exception {
        Map<String, String> txn = txn(c.group(1));
        if (txn == null) {
            c.notFound();
            return;
        }
        c.json(obj("order_id", txn.get("order_id"), "txn_id", txn.get("txn_id"), "status", txn.get("status")));
    }

    void hostedCheckout(Call c) throws Exception {
        c.json(obj("order_id", c.param("order_id"), "merchant_id", c.param("merchant_id"),
                "payment_options", Arrays.asList(c.param("payment_options").split("\\|")), "status", "NEW"));
    }
}
