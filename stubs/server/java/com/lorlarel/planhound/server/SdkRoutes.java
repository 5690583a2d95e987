/*
 * Stand-in for the recharge SDK's side of the backend (com.pelviria.rechargesdk): the order with
 * its payment options, its status, coupon and recharge-points use, and the payments that do not go
 * through PayU (recharge points, wallets, UPI, PhonePe, Simpl, LazyPay, ...):
 *   POST /recharge/create_order.json  auth_token, opcode, number, region_id, value, type ("Wallet"
 *        for a points top-up), atype, pack_id, conn_type, coupon, payment_option, param_1..4
 *        -> {error, warning, message, order: {txnId, amount, sid, planName (the pack's name),
 *        cashbackAmount and couponRestricted (a valid coupon's, as apply_coupon), ..., the options shown}}
 *   POST /recharge/order_status.json  auth_token, txnid -> {status, message, detail, status_id}
 *   POST /recharge/apply_coupon.json  auth_token, txnid, coupon -> {error, message, cashback, amount}
 *   POST /recharge/use_wallet.json  auth_token, txnid, use_wallet -> {error, message, amount left to pay}
 *   POST /recharge/other_payment.json  auth_token, txnid, payment_option
 *        -> {paid, amount, status_code, status, message, old_balance, balance}
 * Recharge points ("wa") pay from the account's balance and are refused when it is short; every
 * other service is a stand-in gateway (BackendServer.gateway), which answers unpaid.
 */
package com.lorlarel.planhound.server;

import static com.lorlarel.planhound.server.Call.obj;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class SdkRoutes implements BackendServer.Area {

    static final List<String> BANKS = Arrays.asList("Axis Bank", "HDFC Bank", "ICICI Bank", "Kotak Bank",
            "State Bank of India", "Yes Bank");
    static final List<String> BANK_CODES = Arrays.asList("50", "300", "10", "910", "530", "130");
    static final List<String> MODES = Arrays.asList("cc", "dc", "nb", "pp", "wa", "upi", "tez", "paytm",
            "phonepe", "amazon", "mobikwik", "freecharge", "jio", "simpl", "lazypay", "epaylater", "paypal", "ola");

    @Override
    public void register(BackendServer server) {
        server.route("/recharge/create_order.json", this::createOrder);
        server.route("/recharge/order_status.json", this::orderStatus);
        server.route("/recharge/apply_coupon.json", this::applyCoupon);
        server.route("/recharge/use_wallet.json", this::useWallet);
        server.route("/recharge/other_payment.json", this::otherPayment);
    }

    void createOrder(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        boolean topUp = c.param("type").equalsIgnoreCase("Wallet");
        String amount = c.param("value");
        String carrier = Store.operatorName(c.param("opcode"));
        if (!amount.matches("[0-9]+(\\.[0-9]{1,2})?") || new BigDecimal(amount).signum() <= 0) {
            c.json(obj("error", true, "message", "Please enter a valid amount"));
            return;
        }
        if (!topUp && (carrier.isEmpty() || c.param("number").isEmpty())) {
            c.json(obj("error", true, "message", "Please enter the number and choose its operator"));
            return;
        }
        synchronized (Store.class) {
            Store.Order o = Store.newOrder(a, topUp ? "wallet" : c.param("type").isEmpty() ? "mobile" : c.param("type"), amount);
            // the SDK's notification id is the order id after its 12th character
            o.txnId = "RCH" + new SimpleDateFormat("yyMMddHHm", Locale.ROOT).format(o.created) + o.id;
            o.number = c.param("number");
            o.operator = c.param("opcode");
            o.region = c.param("region_id");
            o.packId = c.param("pack_id");
            o.prepaid = !c.param("conn_type").equalsIgnoreCase("false");
            String[] pack = PlanRoutes.pack(o.packId);
            int cashback = cashback(c.param("coupon"));
            boolean otp = a.verifiedPhones.isEmpty();
            boolean partial = !topUp && a.balance.signum() > 0 && a.balance.compareTo(new BigDecimal(amount)) < 0;
            String mode = c.param("payment_option").toLowerCase(Locale.ROOT);
            Map<String, Object> order = obj("txnId", o.txnId, "amount", amount, "headerAmount", amount,
                    "mode", MODES.contains(mode) ? mode : "", "sid", o.number, "phoneNumber", o.number,
                    "hash", Store.code(16), "email", a.email, "phone", a.mobile == null ? "" : a.mobile,
                    "carrier", topUp ? "Recharge Points" : carrier, "planName", pack == null ? "" : pack[4],
                    "cashbackAmount", cashback, "couponRestricted", cashback > 0,
                    "refundKey", "refund_" + o.txnId, "walletBalance", Store.money(a.balance),
                    "amonGateway", "tpsl", "phonePeGateway", "payu",
                    "paymentDetailsHash", Store.code(16), "storedCardsHash", Store.code(16), "deleteCardHash", Store.code(16),
                    "netbankingBanks", BANKS, "bankNames", BANKS, "bankCodes", BANK_CODES,
                    "bankGateways", Arrays.asList("tpsl", "tpsl", "tpsl", "tpsl", "tpsl", "tpsl"),
                    "otpVerificationEnabled", otp, "otpRequired", otp, "mobileNumberVerified", !otp, "otpVerified", !otp,
                    "walletRadioEnabled", !topUp, "walletCheckEnabled", partial);
            for (String visible : new String[]{"first", "second", "third", "fourth", "upi"}) {
                order.put(visible + "Visible", true);
            }
            if (!topUp) {
                for (String visible : new String[]{"tez", "jio", "simpl", "freecharge", "epay", "paytm", "ola",
                        "paypal", "phonePe", "amazon", "mobikwik", "lazypay", "amon", "idea", "payz", "ypay", "oxicash"}) {
                    order.put(visible + "Visible", true);
                }
                order.put("olaAvailable", true);
            }
            c.json(obj("error", false, "warning", false, "message", "", "order", order));
        }
    }

    /** The order of this user under txnid, or null. */
    static Store.Order order(Call c, Store.Account a) {
        Store.Order o = Store.order(c.param("txnid"));
        return o != null && o.owner == a ? o : null;
    }

    void orderStatus(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        synchronized (Store.class) {
            Store.Order o = order(c, a);
            if (o == null) {
                c.json(obj("error", true, "status", "Failure", "message", "Order not found", "status_id", "3"));
                return;
            }
            Store.settle(o, false);
            String status = o.statusCode.equals("6") ? "Success" : o.payment.equals("failed") ? "Failure" : "Recharge In Progress";
            c.json(obj("error", false, "status", status, "message", o.statusInfo, "detail", PaymentRoutes.detail(o),
                    "status_id", o.statusCode));
        }
    }

    void applyCoupon(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        synchronized (Store.class) {
            Store.Order o = order(c, a);
            String code = c.param("coupon");
            for (String[] row : Store.rows("coupons.tsv")) {
                if (o != null && row[0].equalsIgnoreCase(code)) {
                    if (row[4].compareTo(Store.date(new java.util.Date())) < 0) {
                        c.json(obj("error", true, "message", "This coupon has expired"));
                    } else {
                        c.json(obj("error", false, "message", row[1], "cashback", Integer.parseInt(code.replaceAll("\\D", "")),
                                "amount", o.amount));
                    }
                    return;
                }
            }
            c.json(obj("error", true, "message", "Invalid coupon code"));
        }
    }

    /** The cashback of a coupon of coupons.tsv not expired (its number, as apply_coupon gives it), else 0. */
    static int cashback(String code) {
        for (String[] row : Store.rows("coupons.tsv")) {
            if (row[0].equalsIgnoreCase(code) && row[4].compareTo(Store.date(new java.util.Date())) >= 0) {
                return Integer.parseInt(code.replaceAll("\\D", ""));
            }
        }
        return 0;
    }

    void useWallet(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        synchronized (Store.class) {
            Store.Order o = order(c, a);
            if (o == null || !o.payment.equals("pending")) {
                c.json(obj("error", true, "message", "Order not found"));
                return;
            }
            BigDecimal amount = new BigDecimal(o.amount);
            BigDecimal points = c.param("use_wallet").equals("true") ? a.balance.min(amount) : BigDecimal.ZERO;
            c.json(obj("error", false, "message", "", "amount", Store.money(amount.subtract(points))));
        }
    }

    void otherPayment(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        synchronized (Store.class) {
            Store.Order o = order(c, a);
            if (o == null) {
                c.json(obj("paid", false, "status_code", "3", "status", "Order not found", "message", "Please contact support"));
                return;
            }
            BigDecimal old = a.balance;
            String message;
            if (c.param("payment_option").equalsIgnoreCase("wa") && !o.type.equals("wallet") && o.payment.equals("pending")) {
                BigDecimal amount = new BigDecimal(o.amount);
                if (a.balance.compareTo(amount) < 0) {
                    o.payment = "failed";
                    o.statusCode = "7";
                    o.statusInfo = "Payment Failed";
                    message = "Not enough recharge points: balance Rs. " + Store.money(a.balance);
                } else {
                    a.balance = a.balance.subtract(amount);
                    o.payment = "paid";
                    o.statusCode = "6";
                    o.statusInfo = "Recharge Successful";
                    message = "Paid Rs. " + o.amount + " with recharge points";
                }
            } else {
                Store.settle(o, true);
                message = PaymentRoutes.detail(o);
            }
            c.json(obj("paid", o.payment.equals("paid"), "amount", o.amount, "status_code", o.statusCode,
                    "status", o.statusInfo, "message", message, "old_balance", Store.money(old),
                    "balance", Store.money(a.balance)));
        }
    }
}
