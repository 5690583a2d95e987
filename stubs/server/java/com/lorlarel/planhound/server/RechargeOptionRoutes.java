/*
 * Stand-in for the backend's recharge options, the operator catalogue of the app's recharge tab
 * (OperatorRepository, cached by the app in op.txt):
 *   GET /recharge/options.json (the Remote Config default of get_recharge_options) and
 *   GET /recharge/getrechargeoptions.json  -> [{"name":type,"operators":[{code,name,type,
 *       number_label,message,special_message,field1..field4,bbps,postpaid_supported,postpaid_fee,
 *       prepaid_fee,special_recharge,amounts}]}], types in the order of recharge-options.tsv
 */
package com.lorlarel.planhound.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lorlarel.planhound.server.Call.obj;

class RechargeOptionRoutes implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.route("/recharge/options.json", this::options);
        server.route("/recharge/getrechargeoptions.json", this::options);
    }

    void options(Call c) throws Exception {
        Map<String, List<Object>> types = new LinkedHashMap<>();
        for (String[] row : Store.rows("recharge-options.tsv")) {
            List<Object> amounts = new ArrayList<>();
            for (String amount : row[6].split(",")) {
                if (!amount.isEmpty()) {
                    amounts.add(Integer.parseInt(amount));
                }
            }
            types.computeIfAbsent(row[0], t -> new ArrayList<>()).add(obj("code", Integer.parseInt(row[1]),
                    "name", Store.operatorName(row[1]), "type", row[0], "number_label", row[7],
                    "message", row[8], "special_message", row[9], "field1", row[10], "field2", row[11],
                    "field3", row[12], "field4", row[13], "bbps", row[5],
                    "postpaid_supported", !row[2].equals("-"), "postpaid_fee", row[2].equals("-") ? 0 : Integer.parseInt(row[2]),
                    "prepaid_fee", Integer.parseInt(row[3]), "special_recharge", Integer.parseInt(row[4]), "amounts", amounts));
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Object>> type : types.entrySet()) {
            list.add(obj("name", type.getKey(), "operators", type.getValue()));
        }
        c.json(list);
    }
}
