package com.lorlarel.planhound.server;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in on a free port (once per class loader, as AppConfig reads the
 * setting once), points the planhound.server property at it and gives each test an empty backend
 * whose gateway answers unpaid.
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
