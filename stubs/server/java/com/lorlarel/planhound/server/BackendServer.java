/*
 * Stand-in for the app's and the recharge SDK's backend (AppConfig.baseUrl / BASE_URL / apiUrl /
 * gatewayUrl) and for the plans / rate-card host, which cannot be had here. A plain JDK
 * com.sun.net.httpserver program on 127.0.0.1; state is kept in memory (Store) and read from the
 * small data files under stubs/server/data/backend/.
 *
 * Each area registers its routes in its own class, listed once in AREAS. Routes are matched on
 * the path only (method-agnostic, as the callers mix GET and POST for the same kind of call):
 * exact paths first, then patterns in registration order.
 *
 * Start: BackendServer.start() (free port) or start(port) returns the base URL, e.g.
 * http://127.0.0.1:PORT; tests use BackendRule, which also sets the planhound.server property.
 */
package com.lorlarel.planhound.server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** Every area of routes, in one place; a new area adds its class here. */
    static final Area[] AREAS = {
            new AccountRoutes(),
            new NumberRoutes(),
            new WalletRoutes(),
            new PaymentRoutes(),
            new PageRoutes(),
            new PlanRoutes(),
            new SdkRoutes(),
            new ConnectionRoutes(),
            new RechargeOptionRoutes(),
            new MiscRoutes(),
            new RecommendationRoutes(),
            new CheckoutRoutes(),
            new AppPaymentRoutes(),
    };

    public interface Area {
        void register(BackendServer server);
    }

    public interface Handler {
        void handle(Call call) throws Exception;
    }

    /**
     * Stand-in for the payment gateways' word on a transaction. It answers unpaid; only code among
     * the tests may replace it.
     */
    public interface Gateway {
        boolean paid(Store.Order order);
    }

    public static final Gateway UNPAID = new Gateway() {
        @Override
        public boolean paid(Store.Order order) {
            return false;
        }
    };

    public static volatile Gateway gateway = UNPAID;

    private static BackendServer running;

    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<Handler> patternHandlers = new ArrayList<>();
    private HttpServer http;
    private String baseUrl;

    public void route(String path, Handler handler) {
        exact.put(path, handler);
    }

    public void route(Pattern path, Handler handler) {
        patterns.add(path);
        patternHandlers.add(handler);
    }

    /**
     * Starts the server once per class loader and returns its base URL: on the port of the
     * planhound.server setting when that already names 127.0.0.1 (the app reads the setting once),
     * else, or when that port is taken, on a free port.
     */
    public static String start() {
        java.util.regex.Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:([0-9]+)/?")
                .matcher(System.getProperty("planhound.server", ""));
        if (m.matches()) {
            try {
                return start(Integer.parseInt(m.group(1)));
            } catch (IllegalStateException taken) {
                // Another class loader's server holds it.
            }
        }
        return start(0);
    }

    public static synchronized String start(int port) {
        if (running == null) {
            BackendServer server = new BackendServer();
            for (Area area : AREAS) {
                area.register(server);
            }
            server.listen(port);
            running = server;
        }
        return running.baseUrl;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    private void listen(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
        http.createContext("/", exchange -> {
            Call call = new Call(exchange);
            try {
                Handler handler = find(call);
                if (handler == null) {
                    call.notFound();
                } else {
                    handler.handle(call);
                }
            } catch (Exception e) {
                call.send(500, "text/plain", "server error: " + e);
            } finally {
                exchange.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private Handler find(Call call) {
        Handler handler = exact.get(call.path());
        for (int i = 0; handler == null && i < patterns.size(); i++) {
            Matcher m = patterns.get(i).matcher(call.path());
            if (m.matches()) {
                call.match = m;
                handler = patternHandlers.get(i);
            }
        }
        return handler;
    }
}
