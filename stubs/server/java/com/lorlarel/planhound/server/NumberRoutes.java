/*
 * Stand-in for the backend's number services:
 *   GET /convertnumber.json?id=<number>  -> {"o":operator,"r":circle}, -1 each when the number
 *       series is unknown (number-series.tsv: the longest matching prefix wins)
 *   GET /recharge/getusernumbers.json?auth_token=  -> [{type,number,operator,operatorname,amount,
 *       region_id,connectionType}], the numbers this user placed recharges for, newest first
 *   GET /syncapi/get_connections.json?auth_token=  -> {"app_info":{billing_period_from,
 *       billing_period_to},"connections":[...]}: one connection per recharged number not hidden
 *   GET /<coupon>.json  -> {coupon_code,title,text,offer_image_url,is_valid} (coupons.tsv)
 */
package com.lorlarel.planhound.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static com.lorlarel.planhound.server.Call.obj;

class NumberRoutes implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.route("/convertnumber.json", this::convertNumber);
        server.route("/recharge/getusernumbers.json", this::userNumbers);
        server.route("/syncapi/get_connections.json", this::connections);
        server.route(Pattern.compile("/([A-Za-z0-9_-]+)\\.json"), this::coupon);
    }

    void convertNumber(Call c) throws Exception {
        String number = c.param("id").replaceAll("[^0-9]", "");
        if (number.length() > 10 && number.startsWith("91")) {
            number = number.substring(2);
        } else if (number.length() > 10 && number.startsWith("0")) {
            number = number.substring(1);
        }
        String[] best = null;
        for (String[] row : Store.rows("number-series.tsv")) {
            if (number.startsWith(row[0]) && (best == null || row[0].length() > best[0].length())) {
                best = row;
            }
        }
        c.json(obj("o", best == null ? -1 : Integer.parseInt(best[1]),
                "r", best == null ? -1 : Integer.parseInt(best[2])));
    }

    /** The account's recharge orders, newest first, one per number. */
    static List<Store.Order> latestPerNumber(Store.Account a) {
        Map<String, Store.Order> latest = new LinkedHashMap<>();
        for (Store.Order o : Store.orders(a)) {
            if (!o.type.equals("wallet") && !o.number.isEmpty() && !latest.containsKey(o.number)) {
                latest.put(o.number, o);
            }
        }
        return new ArrayList<>(latest.values());
    }

    void userNumbers(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        List<Object> numbers = new ArrayList<>();
        for (Store.Order o : latestPerNumber(a)) {
            numbers.add(obj("type", o.type, "number", o.number, "operator", o.operator,
                    "operatorname", Store.operatorName(o.operator), "amount", o.amount,
                    "region_id", o.region, "connectionType", String.valueOf(o.prepaid)));
        }
        c.json(numbers);
    }

    void connections(Call c) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        List<Object> connections = new ArrayList<>();
        for (Store.Order latest : latestPerNumber(a)) {
            if (a.hiddenNumbers.contains(latest.number)) {
                continue;
            }
            List<Object> history = new ArrayList<>();
            Store.Order lastPaid = null;
            for (Store.Order o : Store.orders(a)) {
                if (o.number.equals(latest.number) && o.payment.equals("paid")) {
                    lastPaid = lastPaid == null ? o : lastPaid;
                    String[] pack = PlanRoutes.pack(o.packId);
                    history.add(obj("amount", o.amount, "pack_benefit_type", pack == null ? "" : pack[0],
                            "pack_id", o.packId, "pack_name", pack == null ? "" : pack[4], "hot_bill", !o.prepaid));
                }
            }
            // A postpaid bill is due 15 days after the order until it is paid or the user marks it
            // as paid.
            boolean hot = !latest.prepaid && !latest.payment.equals("paid") && !a.paidBills.contains(latest.number);
            connections.add(obj("number_sub_id", latest.number, "search_type", latest.type,
                    "unique_provider_id", latest.operator, "region_id", latest.region,
                    "connection_type", latest.prepaid, "account_no", "",
                    "last_recharge_at", lastPaid == null ? "" : Store.date(lastPaid.created),
                    "last_balance", 0, "last_paid_amount", lastPaid == null ? 0 : (int) Double.parseDouble(lastPaid.amount),
                    "hot_bill_amount", hot ? (int) Double.parseDouble(latest.amount) : 0,
                    "hot_bill_date", hot ? Store.date(new Date(latest.created.getTime() + 15 * 86400000L)) : "", "hot_bill", hot, "hot_bill_status", 0,
                    "recharge_history", history));
        }
        c.json(obj("app_info", obj("billing_period_from", a.billingPeriodFrom, "billing_period_to", a.billingPeriodTo),
                "connections", connections));
    }

    void coupon(Call c) throws Exception {
        for (String[] row : Store.rows("coupons.tsv")) {
            if (row[0].equalsIgnoreCase(c.group(1))) {
                c.json(obj("coupon_code", row[0], "title", row[1], "text", row[2],
                        "offer_image_url", c.base() + row[3],
                        "is_valid", Store.date(new Date()).compareTo(row[4]) <= 0));
                return;
            }
        }
        c.notFound();
    }
}
