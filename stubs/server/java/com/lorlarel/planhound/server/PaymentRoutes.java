/*
 * Stand-in for the backend's side of a recharge payment. The gateways are stand-ins that answer
 * unpaid (BackendServer.gateway), so the server never marks an order paid on its own:
 *   /recharge/recieve, /recharge/failure (?auth_token=&txnid=&txamount=&sid=..., or the gateway's
 *        posted txnid and amount)  the gateway's return for a recharge order -> "txnid,order id,status code,message,detail"
 *        (status 6 done, 7 payment failed, 2 payment pending)
 *   GET  /apprecharge?auth_token=&mode=[&type=&bank=]&txamount=&txnid=&sid=  the server payment page
 *   POST /tpslredirect  auth_token, txid, txamount, bank  the net-banking redirect page
 *        both report through window.order.setOrderStatus(final, carrier, code, message, detail)
 */
package com.lorlarel.planhound.server;

import java.math.BigDecimal;

import static com.lorlarel.planhound.server.Call.toJson;

class PaymentRoutes implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.route("/recharge/recieve", c -> rechargeReturn(c, false));
        server.route("/recharge/failure", c -> rechargeReturn(c, true));
        server.route("/apprecharge", c -> gatewayPage(c, c.param("txnid")));
        server.route("/tpslredirect", c -> gatewayPage(c, c.param("txid")));
    }

    /** The recharge order of this user under the id, when the amount is the order's; else null. */
    static Store.Order order(Store.Account a, String txnId, String amount) {
        Store.Order o = Store.order(txnId);
        if (o == null || o.owner != a || o.type.equals("wallet")) {
            return null;
        }
        try {
            return new BigDecimal(o.amount).compareTo(new BigDecimal(amount)) == 0 ? o : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    void rechargeReturn(Call c, boolean failed) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        synchronized (Store.class) {
            String amount = c.param("txamount").isEmpty() ? c.param("amount") : c.param("txamount");
            Store.Order o = order(a, c.param("txnid"), amount);
            if (o == null) {
                c.text(c.param("txnid") + ",0,3,Order not found,Please contact support");
                return;
            }
            Store.settle(o, failed);
            c.text(o.txnId + "," + o.id + "," + o.statusCode + "," + o.statusInfo + "," + detail(o));
        }
    }

    static String detail(Store.Order o) {
        return o.payment.equals("paid") ? "Rs. " + o.amount + " recharge of " + o.number
                : o.payment.equals("failed") ? "No money was taken for " + o.number
                : "We will update you when the payment is confirmed";
    }

    void gatewayPage(Call c, String txnId) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        synchronized (Store.class) {
            Store.Order o = order(a, txnId, c.param("txamount"));
            if (o == null) {
                c.page("Payment", "<p>Order not found.</p>");
                return;
            }
            Store.settle(o, true);
            String carrier = Store.operatorName(o.operator);
            c.page("Payment", "<p>Order " + o.id + " (" + Call.esc(o.number) + ", Rs. " + Call.esc(o.amount) + "): "
                    + Call.esc(o.statusInfo) + ".</p><p>" + Call.esc(detail(o)) + "</p>"
                    + "<script>if (window.order) window.order.setOrderStatus(\"true\"," + toJson(carrier) + ","
                    + toJson(o.statusCode) + "," + toJson(o.statusInfo) + "," + toJson(detail(o)) + ");</script>");
        }
    }
}
