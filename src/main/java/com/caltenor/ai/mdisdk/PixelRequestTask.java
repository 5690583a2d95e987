/*
 * Task that resets its SdkCore and then makes one GET request to the pixel endpoint. The query
 * carries session, client, flow, user and device identifiers and the stored device token. A
 * non-200 status is only logged with the server's request id, and any exception after the reset is
 * reported rather than thrown.
 */
package com.caltenor.ai.mdisdk;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import mdi.sdk.SdkLogger;
import mdi.sdk.SdkTask;
import mdi.sdk.SslConfigurer;

public final class PixelRequestTask implements SdkTask {
    public final SdkCore sdk;

    public PixelRequestTask(SdkCore sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.reset();
        try {
            Options options = MobileIntelligence.getOptions();
            MobileIntelligence.assertNotNull(options, "Options should not be null");
            Uri.Builder pixelURIBuilder = EndpointUrls.getPixelEndpoint(options).appendQueryParameter("sessionKey", options.sessionKey)
                    .appendQueryParameter("clientId", options.clientID)
                    .appendQueryParameter("flow", options.flow)
                    .appendQueryParameter("os", "android")
                    .appendQueryParameter("userIdHash", options.userId)
                    .appendQueryParameter("app", "true");

            // This local shadows the sdk field, so extra fields are read from the SdkCore
            // singleton, not from the instance this task was built with.
            SdkCore sdk = SdkCore.getInstance();
            // Stays empty when no advertising id has been collected, so the parameter is sent
            // either way.
            String advertisingId = "";
            if (sdk.extraFields.containsKey("advertisingId")) {
                advertisingId = (String) sdk.extraFields.get("advertisingId");
            }
            pixelURIBuilder.appendQueryParameter("advertisingId", advertisingId)
                    .appendQueryParameter("androidId", SdkCore.getAndroidId(PayloadSender.instance.context));

            String deviceToken = StorageHelper.getInstance().getStoredTokenFromLocalStorage(PayloadSender.getContext());
            pixelURIBuilder.appendQueryParameter("deviceToken", deviceToken);
            Uri pixelURI = pixelURIBuilder.build();

           // The cast to HttpsURLConnection below needs an https endpoint; a plain http URL would
           // throw ClassCastException, which the outer catch reports.
           HttpURLConnection urlConnection = (HttpURLConnection) new URL(pixelURI.toString()).openConnection();
           try {

           urlConnection.setRequestMethod("GET");
           urlConnection.setRequestProperty("X-SDK-VERSION", "1.2.44");
           urlConnection.setDoOutput(true);
           SslConfigurer.configure((HttpsURLConnection) urlConnection);
            if (urlConnection.getResponseCode() != 200) {
                SdkLogger.logError("error from pixel server: " + urlConnection.getResponseCode() + " | " + urlConnection.getHeaderField("x-request-id"));
            }
           } finally {
               // Disconnect runs even when configuring the connection or reading the status code
               // throws.
               urlConnection.disconnect();
           }

        } catch (Throwable throwable) {
            MobileIntelligence.reportError(throwable);
        }
    }
}
