/*
 * Stand-in for the backend's connection updates, posted by the app's ConnectionUpdate job:
 *   POST /syncapi/hide_connection.json          auth_token, number_sub_id: the number leaves
 *        the synced connections
 *   POST /syncapi/mark_connection_as_paid.json  auth_token, number_sub_id: its bill is no longer due
 *     -> {"success","message"}
 */
package com.lorlarel.planhound.server;

import java.util.Set;

import static com.lorlarel.planhound.server.Call.obj;

class ConnectionRoutes implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.route("/syncapi/hide_connection.json", c -> update(c, "hide"));
        server.route("/syncapi/mark_connection_as_paid.json", c -> update(c, "paid"));
    }

    void update(Call c, String action) throws Exception {
        Store.Account a = c.requireUser();
        if (a == null) {
            return;
        }
        Set<String> numbers = action.equals("hide") ? a.hiddenNumbers : a.paidBills;
        synchronized (Store.class) {
            numbers.add(c.param("number_sub_id"));
        }
        c.json(obj("success", true, "message", "Connection " + c.param("number_sub_id") + " updated"));
    }
}
