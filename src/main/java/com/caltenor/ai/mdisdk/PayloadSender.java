/*
 * Singleton that builds, sends and retries the SDK's data submissions. sendPayload wraps the field
 * map as name/value pairs with client info and the stored device token into one JSON object, and
 * posts it through PayloadEncryptor to the payload endpoint. For the sample app with the debug
 * flag set, it also broadcasts and logs the JSON. After a response with a callback, it saves a
 * first device token, clears local event state, notifies the callback, resets the retry counter
 * and flushes stored payloads. Failures go to retryOrReport, which resends after growing delays on
 * new threads and, once the shared counter reaches five, stores the payload for a later flush.
 */
package com.caltenor.ai.mdisdk;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import mdi.sdk.BehaviorTracker;
import mdi.sdk.CallbackErrorException;
import mdi.sdk.EventBuffer;
import mdi.sdk.FatalRequestException;
import mdi.sdk.PayloadEncryptor;
import mdi.sdk.RetryableRequestException;
import mdi.sdk.ScreenEventCache;
import mdi.sdk.SdkLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This singleton sends events to the server.
 *
 */
public final class PayloadSender {
    public final static PayloadSender instance = new PayloadSender();

    public Context context;

    /**
     * Holds the most recently started retry thread; each retry replaces it.
     */
    public static Thread retryThread = new Thread();
    /**
     * Retries in the current failure run, read and written under the class lock; it stays between
     * 0 and 5.
     */
    public static int retryCount = 0;

    /**
     * Each retry thread holds this lock through its whole sleep and resend, so queued retries run
     * one after another instead of together.
     */
    private static final Object retryLock = new Object();

    public synchronized static Context getContext() {
        PayloadSender.ensureInitialized();
        return instance.context;
    }

    public synchronized static void ensureInitialized() {

    }

    public static void saveDeviceToken(String responseBody) {
        try {
            String tokenFromStorage = StorageHelper.getInstance().getStoredTokenFromLocalStorage(getContext());
            // let's extract the token, store it in the local storage only if not already present
            if (responseBody != null && responseBody.length() > 0 && (tokenFromStorage == null || tokenFromStorage.length() == 0)) {
                // A body that is not valid JSON throws here and is only reported, leaving no token
                // stored.
                JSONObject json = new JSONObject(responseBody);
                if (json.has("deviceToken")) {
                    String token = json.getString("deviceToken");
                    if (token.length() > 0) {
                        StorageHelper.getInstance().storeToken(getContext(), token);
                    }
                }
            }

        } catch (Throwable e) {
            MobileIntelligence.reportError(e);
        }
    }

    public static void sendPayload(final Map payloadMap, final MobileIntelligence.Callback callback) {
        try {
            JSONObject clientPayload = new JSONObject();
            clientPayload.put("client", buildClientInfo());
            // When no token is stored yet, org.json's put with a null value leaves the deviceToken
            // key out of the object.
            clientPayload.put("deviceToken", StorageHelper.getInstance().getStoredTokenFromLocalStorage(getContext()));

            // prepare our payload json, which is a pair of the field name and the value: ["fieldName", "value"]
            JSONArray payloadJson = new JSONArray();
            for (Object obj : payloadMap.entrySet()) {
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) obj;
                JSONArray entryJson = new JSONArray();
                entryJson.put(entry.getKey());
                entryJson.put(entry.getValue());
                payloadJson.put(entryJson);
            }

            clientPayload.put("payload", payloadJson);


            String json = clientPayload.toString();

            final String packageName = getContext().getPackageName();
            final boolean isSampleApp = packageName.equals("com.caltenor.ai.mdisample");
            // Debug output needs both the tracker's biometrics flag and a host package equal to
            // the fixed sample-app name. The payload is broadcast only to the host app itself and
            // logged, pretty-printed with a 4-space indent when it parses.
            if (BehaviorTracker.getInstance().biometricsEnabled && isSampleApp) {
                Intent intent = new Intent("debug_payload");
                intent.putExtra("payload", json);
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);

                String output = json;
                try {
                    JSONObject jsonOutput = new JSONObject(json);
                    output = jsonOutput.toString(4);
                } catch (Throwable t) {
                    try {
                        //This is an exception to report here
                        MobileIntelligence.reportError(t);
                    } catch (Throwable reportFailure) {
                        // don't break the flow
                    }
                }
                SdkLogger.log(output);
            }

            Options currentOptions = MobileIntelligence.getOptions();
            // The request runs synchronously on the calling thread, and only the data of the
            // result is kept as the response body. Retryable, IO and any other unlisted throwables
            // from here lead to retryOrReport.
            String responseData = PayloadEncryptor.encrypt(EndpointUrls.getPayloadEndpoint(currentOptions), json, MobileIntelligence.getOptions().clientID, true).data;

            // With no callback, as for flushed payloads, a successful send saves no token, clears
            // no local state, leaves retryCount unchanged and triggers no further flush.
            if (callback != null) {
                saveDeviceToken(responseData);
                try {
                    // Local logs are emptied before the callback runs, so the callback sees the
                    // state already cleared.
                    clearLocalState();
                    callback.onSuccess(new MobileIntelligence.SubmitResponse());
                } catch (Error e) {
                    // since we "handled" this error in the callback
                    // we don't want to let it bleed throughout the
                    // SDK methods
                    throw new CallbackErrorException(e);
                } catch (RuntimeException e) {
                    // the payload has already been delivered, so this is reported, not resent
                    MobileIntelligence.reportError(e);
                }
                // reset retry
                synchronized (PayloadSender.class) {
                    retryCount = 0;
                }

                // flush pending payloads
                PendingPayloadFlusher.flushPendingPayloads(instance.context);

                String output;
                try {
                    // The response is logged pretty-printed if it parses as JSON, otherwise as raw
                    // text after the parse error is reported.
                    output = new JSONObject(responseData).toString(4);
                } catch (Throwable t) {
                    output = responseData;
                    try {
                        //This is an exception to report here
                        MobileIntelligence.reportError(t);
                    } catch (Throwable reportFailure) {
                        // don't break the flow
                    }
                }
                SdkLogger.log(output);
            }
        } catch (CallbackErrorException e) {
            // an error raised by the callback is passed on, not retried
            throw e;
        } catch (RetryableRequestException e) {
            retryOrReport(payloadMap, callback, e);
        } catch (FatalRequestException e) {
            // reported only, never retried
            MobileIntelligence.reportError(e);
        } catch (IOException e) {
            retryOrReport(payloadMap, callback, e);
        } catch (Throwable e) {
            retryOrReport(payloadMap, callback, e);
        }
    }

    /**
     * Chooses between a delayed resend and giving up. Under the class lock, counter values 0 to 4
     * become attempts 1 to 5. At 5 the counter resets to 0 and attempt stays 0, so the payload is
     * stored, the error reported and the callback still called.
     */
    public static void retryOrReport(Map payload, MobileIntelligence.Callback callback, Throwable error) {
        int attempt = 0;
        synchronized (PayloadSender.class) {
            if (retryCount < 5) {
                attempt = ++retryCount;
            } else {
                retryCount = 0;
            }
        }
        if (attempt > 0) {
            // delay a bit and try again
            final int currentAttempt = attempt;
            retryThread = new Thread(() -> {
                synchronized (retryLock) {
                    try {
                        // exponential backoff. will do 5 retries in
                        // sequence max.
                        //
                        // will leave us with a retry sequence as 2s, 4s, 8s, 16s, 32s
                        int seconds = (int) Math.pow(2, (double) currentAttempt);
                        Thread.sleep(1000 * seconds);
                    } catch (InterruptedException e) {
                        // no need to do anything here
                    } finally {
                        try {
                            // Placed in finally so an interrupted sleep still resends at once. If
                            // that send fails again, sendPayload calls retryOrReport from this
                            // thread and a further retry thread is started.
                            sendPayload(payload, callback);
                        } catch (CallbackErrorException e) {
                            // an error from the callback ends the retry
                        }
                    }
                }
            });
            retryThread.start();
        } else {
            // Stored payloads are resent by PendingPayloadFlusher after a later successful send
            // that has a callback.
            StorageHelper.getInstance().storePayload(instance.context, payload);
            MobileIntelligence.reportError(error);
            if (callback != null) {
                try {
                    // The caller is told of completion with an empty response even though delivery
                    // failed. An Error thrown by the callback is reported here instead of ending
                    // the flow.
                    callback.onSuccess(new MobileIntelligence.SubmitResponse());
                } catch (Error callbackError) {
                    MobileIntelligence.reportError(callbackError);
                }
            }
        }
    }

    /**
     * Clears the current events and touch logs.
     */
    public static void clearLocalState() {
        BehaviorTracker tracker = BehaviorTracker.getInstance();
        tracker.eventLog.clear();
        tracker.inputEvents.clear();
        tracker.sessionEvents.clear();
        EventBuffer.getInstance().buffer.setLength(0);
        ScreenEventCache.screenEvents.clear();
        ScreenEventCache.viewEvents.clear();
    }

    /**
     * Builds a list of [name, value] pairs. Without options, the five option fields are sent as
     * empty strings, so the list keeps the same seven entries either way.
     */
    public static JSONArray buildClientInfo() {
        JSONArray info = new JSONArray();

        if (MobileIntelligence.getOptions() != null) {
            info.put(new JSONArray(Arrays.asList("sessionKey", MobileIntelligence.options.sessionKey)));
            info.put(new JSONArray(Arrays.asList("clientId", MobileIntelligence.options.clientID)));
            info.put(new JSONArray(Arrays.asList("flow", MobileIntelligence.options.flow)));
            info.put(new JSONArray(Arrays.asList("partnerId", MobileIntelligence.options.partnerId)));
            info.put(new JSONArray(Arrays.asList("parentSessionKey", MobileIntelligence.options.parentSessionKey)));
        }
        else {
            info.put(new JSONArray(Arrays.asList("sessionKey", "")));
            info.put(new JSONArray(Arrays.asList("clientId", "")));
            info.put(new JSONArray(Arrays.asList("flow", "")));
            info.put(new JSONArray(Arrays.asList("partnerId", "")));
            info.put(new JSONArray(Arrays.asList("parentSessionKey", "")));
        }

        info.put(new JSONArray(Arrays.asList("revision", "2020-07-07.0.1.2.44")));
        // Current wall-clock time in milliseconds since the epoch, sent as a decimal string.
        info.put(new JSONArray(Arrays.asList("time", Long.valueOf(Calendar.getInstance().getTime().getTime()).toString())));

        return info;
    }
}
