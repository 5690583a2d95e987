/*
 * Stand-in for the backend's order list (the app's orders screens) and referral credit:
 *   /orders.json?auth_token=&category=&page=  a page of 10 of this user's recharge orders, newest
 *        first, of one category: successful (done), failure (failed), inprogress (paid, not done
 *        yet), notprocessed (payment never completed) -> {"orders": [{order_id, operator, number,
 *        amount, status, more_info, order_date, operator_confirmation_id, recharge_type}]}
 *   /users/credit_referrer.json?auth_token=&referrer=  credits the referring account (the email
 *        the install referrer named) with this user's install -> {"success"}; an unknown
 *        referrer -> 404
 */
package com.lorlarel.planhound.server;

import java.util.ArrayList;
import java.util.List;

import static com.lorlarel.planhound.server.Call.obj;

class MiscRoutes implements BackendServer.Area {

    static final int PAGE_SIZE = 10;

    @Override
    public void register(BackendServer server) {
        server.route("/orders.json", this::orders);
        server.route("/users/credit_referrer.json", this::creditReferrer);
    }

    void creditReferrer(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        Store.Account referrer = Store.account(c.param("referrer"));
        if (referrer == null || referrer == a) {
            c.send(404, "application/json", Call.toJson(AccountRoutes.failure("Unknown referrer")));
            return;
        }
        c.json(obj("success", true, "error", false, "message", "Referrer credited"));
    }

    static String category(Store.Order o) {
        if (o.statusCode.equals("6")) {
            return "successful";
        } else if (o.statusCode.equals("7") || o.payment.equals("failed")) {
            return "failure";
        } else if (o.payment.equals("paid")) {
            return "inprogress";
        }
        return "notprocessed";
    }

    static final String[][] STATUS = {{"successful", "Success"}, {"failure", "Failure"},
            {"inprogress", "In Progress"}, {"notprocessed", "Not Processed"}};

    void orders(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        String category = c.param("category");
        int page = c.param("page").isEmpty() ? 1 : Integer.parseInt(c.param("page"));
        List<Object> rows = new ArrayList<>();
        int index = 0;
        for (Store.Order o : Store.orders(a)) {
            if (o.type.equals("wallet") || !category(o).equals(category)) {
                continue;
            }
            if (index++ / PAGE_SIZE != page - 1) {
                continue;
            }
            String status = "";
            for (String[] s : STATUS) {
                if (s[0].equals(category)) {
                    status = s[1];
                }
            }
            rows.add(obj("order_id", String.valueOf(o.id), "operator", Store.operatorName(o.operator),
                    "number", o.number, "amount", o.amount, "status", status, "more_info", o.statusInfo,
                    "order_date", Store.date(o.created),
                    "operator_confirmation_id", "",
                    "recharge_type", o.type));
        }
        c.json(obj("orders", rows));
    }
}
