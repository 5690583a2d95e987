/*
 * In-memory state of the backend stand-in (accounts with their tokens and recharge points,
 * orders) and the reader of its data files (stubs/server/data/backend/*.tsv: tab-separated rows,
 * '#' starts a comment line). Mail and SMS, which cannot be sent here, are written to the log.
 */
package com.lorlarel.planhound.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Store {

    public static class Account {
        public String email, password, name, mobile, token;
        public boolean verified;
        public String confirmationCode;
        /** Recharge points; start at zero and change only through the wallet routes. */
        public BigDecimal balance = BigDecimal.ZERO;
        public Date pointsExpiry;
        public final Map<String, String> otps = new HashMap<>();
        public final Set<String> verifiedPhones = new HashSet<>();
        /** Numbers whose connection the user removed; they leave the synced connections. */
        public final Set<String> hiddenNumbers = new HashSet<>();
        /** Numbers whose due bill the user marked as paid. */
        public final Set<String> paidBills = new HashSet<>();
        public String billingPeriodFrom = "", billingPeriodTo = "";
    }

    public static class Order {
        public int id;
        public String txnId;
        public Account owner;
        /** mobile, datacard, dth, ... as the app's recharge types; "wallet" for a points top-up. */
        public String type;
        public String number = "", operator = "", region = "", amount = "", packId = "";
        public boolean prepaid = true;
        public Date created = new Date();
        /** pending until a gateway confirms it; then paid or failed. */
        public String payment = "pending";
        public String statusCode = "2", statusInfo = "Payment Pending";
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Account> tokens = new HashMap<>();
    static final List<Order> orders = new ArrayList<>();
    public static final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** Forgets every account, order and device (tests start from an empty backend). */
    public static synchronized void reset() {
        accounts.clear();
        tokens.clear();
        orders.clear();
        devices.clear();
    }

    public static synchronized Account byToken(String token) {
        return token == null || token.isEmpty() ? null : tokens.get(token);
    }

    public static synchronized Account account(String email) {
        return accounts.get(email.toLowerCase(Locale.ROOT));
    }

    /** A new account with a fresh token and a mailed confirmation code; null if the email is taken. */
    public static synchronized Account signUp(String email, String password, String name, String mobile) {
        if (accounts.containsKey(email.toLowerCase(Locale.ROOT))) {
            return null;
        }
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.name = name;
        a.mobile = mobile;
        accounts.put(email.toLowerCase(Locale.ROOT), a);
        newConfirmationCode(a);
        issueToken(a);
        return a;
    }

    public static synchronized String issueToken(Account a) {
        if (a.token != null) {
            tokens.remove(a.token);
        }
        a.token = code(16);
        tokens.put(a.token, a);
        return a.token;
    }

    public static synchronized void newConfirmationCode(Account a) {
        a.confirmationCode = digits(6);
        log("mail to " + a.email + ": your confirmation code is " + a.confirmationCode);
    }

    /** A new order of the account, pending payment; the order routes of each area call this. */
    public static synchronized Order newOrder(Account owner, String type, String amount) {
        Order o = new Order();
        o.id = 1001 + orders.size();
        o.txnId = "TXN" + o.id + digits(4);
        o.owner = owner;
        o.type = type;
        o.amount = amount;
        orders.add(o);
        return o;
    }

    /** The order under its order id or its txnid (the app builds /orders/<id> from either). */
    public static synchronized Order order(String id) {
        for (Order o : orders) {
            if (String.valueOf(o.id).equals(id) || o.txnId.equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The account's orders, newest first. */
    public static synchronized List<Order> orders(Account owner) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.owner == owner) {
                list.add(o);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Asks the gateway whether the order was paid. A paid recharge is handed to the operator
     * (taken as done: status 6); a paid top-up adds the points. Unpaid: failed when the gateway
     * reported a failure, else it stays pending. Settles an order once.
     */
    public static synchronized void settle(Order o, boolean gatewayReportedFailure) {
        if (!o.payment.equals("pending")) {
            return;
        }
        if (BackendServer.gateway.paid(o)) {
            o.payment = "paid";
            if (o.type.equals("wallet")) {
                o.owner.balance = o.owner.balance.add(new BigDecimal(o.amount));
                o.owner.pointsExpiry = new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
                o.statusCode = "6";
                o.statusInfo = "Recharge Points Added";
            } else {
                o.statusCode = "6";
                o.statusInfo = "Recharge Successful";
            }
        } else if (gatewayReportedFailure) {
            o.payment = "failed";
            o.statusCode = "7";
            o.statusInfo = "Payment Failed";
        }
    }

    public static String date(Date d) {
        return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(d);
    }

    public static String money(BigDecimal amount) {
        return amount.signum() == 0 ? "0" : amount.stripTrailingZeros().toPlainString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    static String code(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    static void log(String line) {
        System.out.println("[backend stand-in] " + line);
    }

    private static final Map<String, List<String[]>> files = new HashMap<>();

    /** The rows of a data file, read once from the class path (or stubs/server/data/backend/). */
    public static synchronized List<String[]> rows(String file) {
        List<String[]> rows = files.get(file);
        if (rows == null) {
            rows = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(open(file), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        rows.add(line.split("\t", -1));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("backend data file " + file, e);
            }
            files.put(file, rows);
        }
        return rows;
    }

    /** The whole text of a data file. */
    public static String text(String file) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(open(file), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    private static InputStream open(String file) throws IOException {
        InputStream in = Store.class.getClassLoader().getResourceAsStream("backend/" + file);
        return in != null ? in : new FileInputStream(new File("stubs/server/data/backend", file));
    }

    /** Name of an operator code, from operators.tsv. */
    public static String operatorName(String code) {
        for (String[] row : rows("operators.tsv")) {
            if (row[0].equals(code)) {
                return row[1];
            }
        }
        return "";
    }
}
