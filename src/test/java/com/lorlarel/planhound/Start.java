package com.lorlarel.planhound;

import com.lorlarel.planhound.server.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's entry point (README): starts the backend replacement on 127.0.0.1, points
 * the server setting (planhound.server) at it, then runs the app under Robolectric through
 * {@link StartRun}.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        String server = BackendServer.start();
        System.setProperty("planhound.server", server);
        System.out.println("backend replacement: " + server);
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() && result.getRunCount() > 0 ? 0 : 1);
    }
}
