/*
 * Stand-in for the plans / rate-card host (packs.tsv: category, operator, circle or *, id, name,
 * price, validity days, description, prepaid|postpaid, popular 0|1, weight, rate card rows):
 *   GET /topuptype/<category>.json?region_id=&unique_provider_id=&amount=&type=...
 *       -> [{name,id,price,validity,validity_string,plan_url,description,recharge_url,
 *           recharge_type,popular_recharge,weight}]: the operator's packs of the category in the
 *           circle, cheapest first, priced above amount (the last price the caller holds), 10 a page
 *   GET /plans/<id>.json  -> the pack's rate card {title, description, price, operator, rates:[{name,value}]}
 *       (DetailsActivity asks for the plan_url with html turned into json)
 */
package com.lorlarel.planhound.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import static com.lorlarel.planhound.server.Call.obj;

class PlanRoutes implements BackendServer.Area {

    static final int PAGE = 10;

    @Override
    public void register(BackendServer server) {
        server.route(Pattern.compile("/topuptype/([A-Za-z0-9_-]+)\\.json"), this::packs);
        server.route(Pattern.compile("/plans/([A-Za-z0-9_-]+)\\.json"), this::rateCard);
    }

    /** The packs.tsv row of a pack id, or null. */
    static String[] pack(String id) {
        for (String[] row : Store.rows("packs.tsv")) {
            if (row[3].equals(id)) {
                return row;
            }
        }
        return null;
    }

    static double price(String[] row) {
        return Double.parseDouble(row[5]);
    }

    void packs(Call c) throws Exception {
        double above = c.param("amount").isEmpty() ? -1 : Double.parseDouble(c.param("amount"));
        String type = c.param("type").toLowerCase();
        List<String[]> found = new ArrayList<>();
        for (String[] row : Store.rows("packs.tsv")) {
            if (row[0].equalsIgnoreCase(c.group(1)) && row[1].equals(c.param("unique_provider_id"))
                    && (row[2].equals("*") || row[2].equals(c.param("region_id")))
                    && (!type.matches("prepaid|postpaid") || row[8].equals(type))
                    && price(row) > above) {
                found.add(row);
            }
        }
        found.sort(Comparator.comparingDouble(PlanRoutes::price));
        List<Object> items = new ArrayList<>();
        for (String[] row : found.subList(0, Math.min(PAGE, found.size()))) {
            items.add(obj("name", row[4], "id", row[3], "price", row[5], "validity", row[6],
                    "validity_string", row[6] + " days", "plan_url", "/plans/" + row[3] + ".html",
                    "description", row[7], "recharge_url", "", "recharge_type", row[0],
                    "popular_recharge", row[9].equals("1"), "weight", Integer.parseInt(row[10])));
        }
        c.json(items);
    }

    void rateCard(Call c) throws Exception {
        String[] row = pack(c.group(1));
        if (row == null) {
            c.notFound();
            return;
        }
        List<Object> rates = new ArrayList<>();
        rates.add(obj("name", "Price", "value", "Rs. " + row[5]));
        rates.add(obj("name", "Validity", "value", row[6] + " days"));
        for (String rate : row[11].split("\\|")) {
            String[] nv = rate.split("=", 2);
            if (nv.length == 2) {
                rates.add(obj("name", nv[0], "value", nv[1]));
            }
        }
        c.json(obj("title", row[4], "description", row[7], "price", row[5], "operator", row[1], "rates", rates));
    }
}
