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

    @Override
    protected void after() {
        Store.reset();
        BackendServer.gateway = BackendServer.UNPAID;
    }
}
