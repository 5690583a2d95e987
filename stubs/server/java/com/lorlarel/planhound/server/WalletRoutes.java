/*
 * Stand-in for the backend's wallet (recharge points), account confirmation and phone OTP:
 *   GET  /wallet.json?auth_token=  -> {balance, verified[, expiry_date, expiry_message]}
 *   GET  /wallet/confirm_account.json?auth_token=&confirmation_code=  -> {errorflag, message}
 *   GET  /wallet/resend_confirmation.json?auth_token=  -> {errorflag, message} (code mailed anew)
 *   POST /wallet/initiate_otp_verification?auth_token=&phone_number=  -> {error, success, message}
 *   POST /wallet/confirm_otp_verification?auth_token=&phone_number=&otp=
 *        -> {error, success, invalid_otp, message, error_message}
 *   /wallet/recieve, /wallet/failure (?auth_token=&txnid=&txamount=...)  the gateway's return
 *        for a top-up order -> "status,amount,old balance,current balance"
 *   GET  /appwallet?auth_token=&mode=&txamount=  the server payment page of a top-up; reports
 *        through window.order.setWalletStatus(status, amount, old, current)
 * The balance starts at zero and grows only by a top-up the gateway confirms as paid.
 */
package com.lorlarel.planhound.server;

import java.math.BigDecimal;

import static com.lorlarel.planhound.server.Call.toJson;
import static com.lorlarel.planhound.server.Call.obj;

class WalletRoutes implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.route("/wallet.json", this::wallet);
        server.route("/wallet/confirm_account.json", this::confirmAccount);
        server.route("/wallet/resend_confirmation.json", this::resendConfirmation);
        server.route("/wallet/initiate_otp_verification", this::initiateOtp);
        server.route("/wallet/confirm_otp_verification", this::confirmOtp);
        server.route("/wallet/recieve", c -> topUpReturn(c, false));
        server.route("/wallet/failure", c -> topUpReturn(c, true));
        server.route("/appwallet", this::walletGateway);
    }

    void wallet(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        synchronized (Store.class) {
            if (a.balance.signum() > 0) {
                c.json(obj("balance", Store.money(a.balance), "verified", a.verified,
                        "expiry_date", Store.date(a.pointsExpiry),
                        "expiry_message", "Use your recharge points before " + Store.date(a.pointsExpiry)));
            } else {
                c.json(obj("balance", Store.money(a.balance), "verified", a.verified));
            }
        }
    }

    void confirmAccount(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        synchronized (Store.class) {
            if (a.verified) {
                c.json(obj("errorflag", false, "message", "Your account is already confirmed"));
            } else if (c.param("confirmation_code").equals(a.confirmationCode)) {
                a.verified = true;
                c.json(obj("errorflag", false, "message", "Your account is confirmed"));
            } else {
                c.json(obj("errorflag", true, "message", "Invalid confirmation code"));
            }
        }
    }

    void resendConfirmation(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        if (a.verified) {
            c.json(obj("errorflag", true, "message", "Your account is already confirmed"));
            return;
        }
        Store.newConfirmationCode(a);
        c.json(obj("errorflag", false, "message", "Confirmation code sent to " + a.email));
    }

    void initiateOtp(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        String phone = c.param("phone_number");
        synchronized (Store.class) {
            if (!phone.matches("(\\+?91)?[0-9]{10}")) {
                c.json(obj("error", true, "success", false, "message", "Please enter a valid phone number"));
            } else if (a.verifiedPhones.contains(phone)) {
                c.json(obj("error", true, "success", false, "message", "Number already confirmed"));
            } else {
                String otp = Store.digits(6);
                a.otps.put(phone, otp);
                Store.log("SMS to " + phone + ": your OTP is " + otp);
                c.json(obj("error", false, "success", true, "message", "OTP sent to " + phone));
            }
        }
    }

    void confirmOtp(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        String phone = c.param("phone_number");
        synchronized (Store.class) {
            String otp = a.otps.get(phone);
            if (otp != null && otp.equals(c.param("otp"))) {
                a.otps.remove(phone);
                a.verifiedPhones.add(phone);
                c.json(obj("error", false, "success", true, "invalid_otp", false, "message", "Phone number verified"));
            } else {
                c.json(obj("error", true, "success", false, "invalid_otp", true, "error_message", "Invalid OTP, please try again"));
            }
        }
    }

    /** The top-up order of this user under txnid, or null. */
    static Store.Order topUp(Call c, Store.Account a) {
        Store.Order o = Store.order(c.param("txnid"));
        return o != null && o.owner == a && o.type.equals("wallet") ? o : null;
    }

    void topUpReturn(Call c, boolean failed) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        synchronized (Store.class) {
            BigDecimal old = a.balance;
            Store.Order o = topUp(c, a);
            if (o != null) {
                Store.settle(o, failed);
            }
            boolean added = o != null && o.payment.equals("paid") && a.balance.compareTo(old) > 0;
            c.text(added + "," + (o != null ? o.amount : c.param("txamount")) + "," + Store.money(old) + "," + Store.money(a.balance));
        }
    }

    void walletGateway(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        String amount = c.param("txamount");
        if (!amount.matches("[0-9]+(\\.[0-9]{1,2})?") || new BigDecimal(amount).signum() <= 0) {
            c.page("Add Recharge Points", "<p>Please enter a valid amount.</p>");
            return;
        }
        synchronized (Store.class) {
            BigDecimal old = a.balance;
            Store.Order o = Store.newOrder(a, "wallet", amount);
            Store.settle(o, true);
            boolean added = o.payment.equals("paid");
            c.page("Add Recharge Points", "<p>Order " + o.id + ": " + Call.esc(o.statusInfo) + " (Rs. " + Call.esc(amount)
                    + " by " + Call.esc(c.param("mode")) + ").</p>"
                    + "<script>if (window.order) window.order.setWalletStatus(" + toJson(String.valueOf(added)) + ","
                    + toJson(amount) + "," + toJson(Store.money(old)) + "," + toJson(Store.money(a.balance)) + ");</script>");
        }
    }
}
