/*
 * Stand-in for the backend's web pages shown in the app's WebViews:
 *   /orders/<id>[/support|refund|receipt|voucher]?auth_token=  an order of this user (<id> is the
 *        order id or its txnid)
 *   /dth?mobile=true[&south=1]          the DTH operators; each links to the DTH recharge form
 *   /dthmobile/index?auth_token=[&operator=]  the DTH recharge form; it posts to /dthmobile/order,
 *        which creates the order, takes it to the gateway stand-in (unpaid) and reports through
 *        window.dthorder.setOrderStatus(status, padOption, message, orderId, settopBox, operator, amount)
 *   /dth_orders?auth_token=             this user's DTH orders; without auth_token (DthOrderStatus's first
 *                                       page) a link to them, which the app signs with its token
 *   /rechargeplans?unique_provider_id=&region_id=  the operator's vouchers with their terms
 *   /blog/index.php/terms_of_use.html   the terms (terms_of_use.html)
 *   /support/solutions/articles/<id>    the payment screen's FAQ answers
 *   /broadband, /speedtest/home, /mobile-operator-review  the usage tab's web cards
 *   /images/<name>.png                  art placeholders (operator logos, share and offer images):
 *                                       one solid square
 */
package com.lorlarel.planhound.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.lorlarel.planhound.server.Call.esc;
import static com.lorlarel.planhound.server.Call.toJson;

class PageRoutes implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.route(Pattern.compile("/orders/([A-Za-z0-9]+)(?:/(support|refund|receipt|voucher))?"), this::order);
        server.route("/dth", this::dth);
        server.route("/dthmobile/index", this::dthForm);
        server.route("/dthmobile/order", this::dthOrder);
        server.route("/dth_orders", this::dthOrders);
        server.route("/rechargeplans", this::rechargePlans);
        server.route("/blog/index.php/terms_of_use.html",
                c -> c.send(200, "text/html", Store.text("terms_of_use.html")));
        server.route("/support/solutions/articles/238081-where-are-my-recharge-points-", c -> c.page("Where are my recharge points?",
                "<p>Recharge points stay in your account; some orders cannot be paid with them.</p>"));
        server.route("/support/solutions/articles/238080-why-are-some-payment-options-not-displayed-", c -> c.page(
                "Why are some payment options not displayed?", "<p>The options shown depend on the order and your account.</p>"));
        server.route("/broadband", c -> c.page("Broadband Plans", "<p>No broadband plans are listed for your area yet.</p>"));
        server.route("/speedtest/home", c -> c.page("Speedtest", "<p>No speed test server is open for your area yet.</p>"));
        server.route("/mobile-operator-review", c -> c.page("Survey", "<p>No review of mobile operators is open right now.</p>"));
        server.route(Pattern.compile("/images/[A-Za-z0-9/_-]+\\.png"), this::image);
    }

    void image(Call c) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1565C0));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        c.exchange.getResponseHeaders().set("Content-Type", "image/png");
        c.exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = c.exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    static String signInPage() {
        return "<p>Please sign in to the app to continue.</p>";
    }

    void order(Call c) throws Exception {
        Store.Account a = c.user();
        Store.Order o = Store.order(c.group(1));
        if (a == null || o == null || o.owner != a) {
            c.page("Order", a == null ? signInPage() : "<p>Order not found.</p>");
            return;
        }
        String page = c.group(2) == null ? "" : c.group(2);
        boolean done = o.statusCode.equals("6");
        String facts = "<table><tr><td>Order</td><td>" + o.id + "</td></tr><tr><td>Transaction</td><td>" + esc(o.txnId)
                + "</td></tr><tr><td>Number</td><td>" + esc(o.number) + "</td></tr><tr><td>Operator</td><td>"
                + esc(Store.operatorName(o.operator)) + "</td></tr><tr><td>Amount</td><td>Rs. " + esc(o.amount)
                + "</td></tr><tr><td>Date</td><td>" + Store.date(o.created) + "</td></tr><tr><td>Status</td><td>"
                + esc(o.statusInfo) + "</td></tr></table>";
        String[] pack = PlanRoutes.pack(o.packId);
        switch (page) {
            case "support":
                c.page("Help with order " + o.id, facts + "<p>" + esc(PaymentRoutes.detail(o))
                        + "</p><p>Write to support@site.example quoting transaction " + esc(o.txnId) + ".</p>");
                break;
            case "refund":
                c.page("Refund for order " + o.id, facts + (o.payment.equals("paid") && o.statusCode.equals("3")
                        ? "<p>Your refund of Rs. " + esc(o.amount) + " is on its way.</p>"
                        : "<p>No refund is due: " + esc(o.payment.equals("paid") ? "the recharge is done" : "no money was taken") + ".</p>"));
                break;
            case "receipt":
                c.page("Receipt", done ? facts : "<p>The receipt is ready once the recharge is done.</p>");
                break;
            case "voucher":
                c.page("Voucher", done && pack != null ? facts + "<p>" + esc(pack[4]) + ": " + esc(pack[7])
                        + ", valid " + esc(pack[6]) + " days.</p>" : "<p>This order has no voucher.</p>");
                break;
            default:
                c.page("Order " + o.id, facts);
        }
    }

    void dth(Call c) throws Exception {
        boolean south = !c.param("south").isEmpty();
        StringBuilder body = new StringBuilder("<ul>");
        for (String[] row : Store.rows("operators.tsv")) {
            if (row[2].equals("dth") && (south || !row[3].equals("south"))) {
                body.append("<li><a href=\"/dthmobile/index?operator=").append(row[0]).append("\">")
                        .append(esc(row[1])).append("</a></li>");
            }
        }
        body.append("</ul>").append(south ? "" : "<p><a href=\"/dth?south=1\">South India operators</a></p>");
        c.page("DTH Recharge", body.toString());
    }

    void dthForm(Call c) throws Exception {
        Store.Account a = c.user();
        if (a == null) {
            c.page("DTH Recharge", signInPage());
            return;
        }
        StringBuilder options = new StringBuilder();
        for (String[] row : Store.rows("operators.tsv")) {
            if (row[2].equals("dth")) {
                options.append("<option value=\"").append(row[0]).append(row[0].equals(c.param("operator")) ? "\" selected>" : "\">")
                        .append(esc(row[1])).append("</option>");
            }
        }
        c.page("DTH Recharge", "<form method=\"post\" action=\"/dthmobile/order\">"
                + "<input type=\"hidden\" name=\"auth_token\" value=\"" + esc(a.token) + "\">"
                + "<select name=\"operator\">" + options + "</select>"
                + "<input name=\"subscriber_id\" placeholder=\"Subscriber ID\">"
                + "<input name=\"amount\" placeholder=\"Amount\"><button>Recharge</button></form>");
    }

    void dthOrder(Call c) throws Exception {
        Store.Account a = c.user();
        String operator = Store.operatorName(c.param("operator"));
        if (a == null) {
            c.page("DTH Recharge", signInPage());
            return;
        }
        if (operator.isEmpty() || !c.param("subscriber_id").matches("[0-9]{6,12}")
                || !c.param("amount").matches("[1-9][0-9]*")) {
            c.page("DTH Recharge", "<p>Please choose an operator and enter a valid subscriber ID and amount.</p>");
            return;
        }
        synchronized (Store.class) {
            Store.Order o = Store.newOrder(a, "dth", c.param("amount"));
            o.number = c.param("subscriber_id");
            o.operator = c.param("operator");
            Store.settle(o, true);
            c.page("DTH Recharge", "<p>Order " + o.id + ": " + esc(o.statusInfo) + ".</p>"
                    + "<script>if (window.dthorder) window.dthorder.setOrderStatus("
                    + toJson(String.valueOf(o.payment.equals("paid"))) + ",\"\"," + toJson(o.statusInfo) + ","
                    + toJson(String.valueOf(o.id)) + "," + toJson(o.number) + "," + toJson(operator) + ","
                    + toJson(o.amount) + ");</script>");
        }
    }

    void dthOrders(Call c) throws Exception {
        Store.Account a = c.user();
        if (a == null) {
            c.page("DTH Orders", c.param("auth_token").isEmpty() ? "<p><a href=\"/dth_orders\">Your DTH orders</a></p>" : signInPage());
            return;
        }
        StringBuilder body = new StringBuilder("<ul>");
        for (Store.Order o : Store.orders(a)) {
            if (o.type.equals("dth")) {
                body.append("<li><a href=\"/orders/").append(o.id).append("\">").append(esc(Store.operatorName(o.operator)))
                        .append(" ").append(esc(o.number)).append(", Rs. ").append(esc(o.amount)).append(": ")
                        .append(esc(o.statusInfo)).append("</a></li>");
            }
        }
        c.page("DTH Orders", body.append("</ul>").toString());
    }

    void rechargePlans(Call c) throws Exception {
        StringBuilder body = new StringBuilder("<ul>");
        for (String[] row : Store.rows("packs.tsv")) {
            if (row[1].equals(c.param("unique_provider_id"))
                    && (row[2].equals("*") || row[2].equals(c.param("region_id")))) {
                body.append("<li>").append(esc(row[4])).append(", Rs. ").append(esc(row[5])).append(": ")
                        .append(esc(row[7])).append(", valid ").append(esc(row[6])).append(" days</li>");
            }
        }
        c.page("Terms and Conditions of " + Store.operatorName(c.param("unique_provider_id")) + " vouchers",
                body.append("</ul><p>A voucher applies to the number it is bought for and cannot be refunded once the operator has applied it.</p>").toString());
    }
}
