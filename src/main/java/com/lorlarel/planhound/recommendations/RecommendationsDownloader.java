package com.lorlarel.planhound.recommendations;

import android.content.Context;

import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.exceptions.RecommendationException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server's recommendations route for one page of plans ranked for a usage query
 * (operator, circle, connection type and the month's calls, SMS and data).
 */
public class RecommendationsDownloader {

    private final Context context;
    private final boolean showNotification;

    public RecommendationsDownloader(Context context, boolean showNotification) {
        this.context = context;
        this.showNotification = showNotification;
    }

    /** The answer's text; blocks, so it runs off the main thread. */
    public String download(String query, int page) throws RecommendationException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppConfig.baseUrl
                    + "/recommendations.json?" + query + "&page=" + page).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != 200) {
                throw new RecommendationException("recommendations answered " + connection.getResponseCode(), null);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            throw new RecommendationException("recommendations not reachable", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
