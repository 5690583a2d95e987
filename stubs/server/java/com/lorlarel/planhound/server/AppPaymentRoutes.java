/*
 * Stand-in for the backend's order creation behind the app's own payment screen
 * (com.lorlarel.planhound.recharge.RechargePaymentActivity, reached after sign-in):
 *   POST /recharge/payment_order.json  auth_token, number, value, opcode, type, atype, pack_id,
 *        conn_type, coupon -> {error, message, order: {the PaymentConnector fields: txnId, amount,
 *        number, hash, carrier, banks, hashes, OTP need, a valid coupon's cashbackAmount (as
 *        apply_coupon) and the payment options shown}}
 * The order's status, coupon, points and other payments are the SDK's routes (SdkRoutes), which
 * the app's callers send in the same shape; the payment itself is a gateway stand-in (unpaid).
 */
package com.lorlarel.planhound.server;

import static com.lorlarel.planhound.server.Call.obj;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

class AppPaymentRoutes implements BackendServer.Area {

    static final String[] OPTIONS = {"First", "Second", "Third", "Fourth", "Tez", "Jio", "Simpl", "Upi",
            "Freecharge", "Paytm", "PhonePe", "Amazon", "Mobikwik", "Lazypay", "Amon", "Idea", "Payz", "Ypay",
            "Oxicash", "Ola"};

    @Override
    public void register(BackendServer server) {
        server.route("/recharge/payment_order.json", this::paymentOrder);
    }

    void paymentOrder(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        String amount = c.param("value");
        String carrier = Store.operatorName(c.param("opcode"));
        if (!amount.matches("[0-9]+(\\.[0-9]{1,2})?") || new BigDecimal(amount).signum() <= 0) {
            c.json(obj("error", true, "message", "Please enter a valid amount"));
            return;
        }
        if (carrier.isEmpty() || c.param("number").isEmpty()) {
            c.json(obj("error", true, "message", "Please enter the number and choose its operator"));
            return;
        }
        synchronized (Store.class) {
            Store.Order o = Store.newOrder(a, c.param("type").isEmpty() ? "mobile" : c.param("type"), amount);
            // the status notification's id is the order id after its 12th character
            o.txnId = "RCH" + new SimpleDateFormat("yyMMddHHm", Locale.ROOT).format(o.created) + o.id;
            o.number = c.param("number");
            o.operator = c.param("opcode");
            o.packId = c.param("pack_id");
            o.prepaid = !c.param("conn_type").equalsIgnoreCase("false");
            boolean otp = a.verifiedPhones.isEmpty();
            boolean points = a.balance.signum() > 0;
            Map<String, Object> order = obj("txnId", o.txnId, "amount", amount, "headerAmount", amount,
                    "number", o.number, "hash", Store.code(16), "firstName", a.name == null ? "" : a.name,
                    "email", a.email, "carrier", carrier, "refundKey", "refund_" + o.txnId,
                    "walletBalance", Store.money(a.balance), "couponAllowed", true,
                    "cashbackAmount", SdkRoutes.cashback(c.param("coupon")),
                    "hasWalletBalance", points && a.balance.compareTo(new BigDecimal(amount)) < 0,
                    "showWalletOption", points, "bankGateway", "tpsl",
                    "netBankingBanks", SdkRoutes.BANKS, "bankCodes", SdkRoutes.BANK_CODES,
                    "paymentDetailsHash", Store.code(16), "storedCardsHash", Store.code(16),
                    "deleteCardHash", Store.code(16), "otpRequired", otp, "otpVerified", !otp);
            for (String option : OPTIONS) {
                order.put("show" + option + "Radio", true);
            }
            c.json(obj("error", false, "message", "", "order", order));
        }
    }
}
