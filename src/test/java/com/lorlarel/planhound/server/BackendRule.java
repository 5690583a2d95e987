package com.lorlarel.planhound.server;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in (once per class loader, on the port of planhound.server when that is
 * set, else on a free port), points the planhound.server property at it and gives each test an
 * empty backend whose gateway answers unpaid. AppConfig reads the property once, so use it in
 * Robolectric tests, before the app's code first runs.
 */
public class BackendRule extends ExternalResource {

    public String url;

    @Override
    protected void before() {
        url = BackendServer.start();
        System.setProperty("planhound.server", url);
        Store.reset();
        BackendServer.gateway = BackendServer.UNPAID;
    }

    /** The page at url as a WebView gets it; a page not served (404) throws. */
    public static String page(String url) throws java.io.IOException {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Override
    protected void after() {
        Store.reset();
        BackendServer.gateway = BackendServer.UNPAID;
    }
}
