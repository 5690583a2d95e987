/*
 * Stand-in for the recommendations server: ranks the plans of tariffs.tsv (rows of packs.tsv
 * category "plans") by what the caller's month of usage would cost on each.
 *   GET /recommendations.json?operator=&circle=&conntype=&local_minutes=&std_minutes=&sms=&data_mb=&page=
 *       -> {plans:[{id, plan_name, operator, operator_name, validity, cost, rental_cost, usage_cost,
 *           tax, total_cost, estimated_cost, plan_path, plan_detail, topups:[{path,title,validity,cost}]}],
 *           has_more, saving_percent}
 * A month: rental = price * 30 / validity days; calls and SMS at the plan's rates; data beyond the
 * free MB through the plan's data pack (as many as needed) or else per MB; postpaid adds 18% tax.
 * Plans of the caller's connection type and circle, cheapest month first, PAGE a page;
 * saving_percent = how much less the best plan costs than the cheapest of the caller's operator.
 */
package com.lorlarel.planhound.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.lorlarel.planhound.server.Call.obj;

class RecommendationRoutes implements BackendServer.Area {

    static final int PAGE = 5;
    static final String[] OPERATORS = {"Airtel", "Aircel", "BSNL", "Idea", "MTS", "Reliance 4G", "Reliance GSM", "Tata Docomo", "Vodafone"};

    @Override
    public void register(BackendServer server) {
        server.route("/recommendations.json", this::recommendations);
    }

    static long number(Call c, String name) {
        return c.param(name).isEmpty() ? 0 : Long.parseLong(c.param(name));
    }

    static long rupees(double amount) {
        return Math.round(amount);
    }

    void recommendations(Call c) throws Exception {
        long local = number(c, "local_minutes"), std = number(c, "std_minutes"), sms = number(c, "sms"), data = number(c, "data_mb");
        List<Map<String, Object>> ranked = new ArrayList<>();
        for (String[] tariff : Store.rows("tariffs.tsv")) {
            String[] plan = PlanRoutes.pack(tariff[0]);
            if (plan == null || !plan[8].equals(c.param("conntype"))
                    || !(plan[2].equals("*") || plan[2].equals(c.param("circle")))) {
                continue;
            }
            double rental = PlanRoutes.price(plan) * 30 / Double.parseDouble(plan[6]);
            double usage = (local * Double.parseDouble(tariff[1]) + std * Double.parseDouble(tariff[2])
                    + sms * Double.parseDouble(tariff[3])) / 100;
            long extraMb = Math.max(0, data - Long.parseLong(tariff[4]));
            List<Object> topups = new ArrayList<>();
            double topupCost = 0;
            String[] pack = PlanRoutes.pack(tariff[6]);
            if (extraMb > 0 && pack != null) {
                long count = (extraMb + Long.parseLong(tariff[7]) - 1) / Long.parseLong(tariff[7]);
                topupCost = count * PlanRoutes.price(pack);
                topups.add(obj("path", "/plans/" + pack[3] + ".html", "title", (count > 1 ? count + " x " : "") + pack[4],
                        "validity", pack[6] + " days", "cost", "" + rupees(topupCost)));
            } else {
                usage += extraMb * Double.parseDouble(tariff[5]) / 100;
            }
            double tax = plan[8].equals("postpaid") ? (rental + usage + topupCost) * 0.18 : 0;
            double total = rental + usage + topupCost + tax;
            ranked.add(obj("id", plan[3], "plan_name", plan[4], "operator", plan[1],
                    "operator_name", OPERATORS[Integer.parseInt(plan[1]) - 1], "validity", plan[6] + " days",
                    "cost", plan[5], "rental_cost", "" + rupees(rental), "usage_cost", "" + rupees(usage),
                    "tax", "" + rupees(tax), "total_cost", "" + rupees(total), "estimated_cost", "" + rupees(total),
                    "plan_path", "/plans/" + plan[3] + ".html", "plan_detail", plan[7], "topups", topups, "month", total));
        }
        ranked.sort(Comparator.comparingDouble(p -> (Double) p.get("month")));
        double own = -1;
        for (Map<String, Object> p : ranked) {
            if (own < 0 && p.get("operator").equals(c.param("operator"))) {
                own = (Double) p.get("month");
            }
        }
        long saving = own > 0 && !ranked.isEmpty() ? Math.round((own - (Double) ranked.get(0).get("month")) * 100 / own) : 0;
        for (Map<String, Object> p : ranked) {
            p.remove("month");
        }
        int from = (int) Math.min(number(c, "page") * PAGE, ranked.size());
        int to = Math.min(from + PAGE, ranked.size());
        c.json(obj("plans", ranked.subList(from, to), "has_more", to < ranked.size(), "saving_percent", saving));
    }
}
