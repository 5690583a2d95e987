/*
 * Runnable that performs one data submission on the thread SubmitDataTask starts. It prepares
 * SdkCore state, copies user and platform options into the payload map, merges extra fields,
 * commits and hands the map to PayloadSender.sendPayload. Its finally clears sdk.submitThread,
 * which is what lets a waiting SubmitDataTask go ahead.
 */
package com.caltenor.ai.mdisdk;

import java.util.Map;

import mdi.sdk.CallbackErrorException;
import mdi.sdk.SdkLogger;

public final class SubmitTask implements Runnable {
    public final SdkCore sdk;
    public final MobileIntelligence.Callback callback;

    public SubmitTask(SdkCore sdk, MobileIntelligence.Callback callback) {
        this.sdk = sdk;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            SdkCore.prepareState(sdk);

            // set userIDHash field if it exists
            if (MobileIntelligence.getOptions().userIDHash != null && !MobileIntelligence.getOptions().userIDHash.isEmpty()) {
                sdk.payloadMap.put("UserIdHash", MobileIntelligence.getOptions().userIDHash);
            }
            // userId also goes under the UserIdHash key if it exists
            if (MobileIntelligence.getOptions().userId != null && !MobileIntelligence.getOptions().userId.isEmpty()) {
                // Put after userIDHash, so when both are set the userId value is the one sent.
                sdk.payloadMap.put("UserIdHash", MobileIntelligence.getOptions().userId);
            }

            if (MobileIntelligence.getOptions().sourcePlatform != null && !MobileIntelligence.getOptions().sourcePlatform.isEmpty()) {
                sdk.payloadMap.put("sourcePlatform", MobileIntelligence.getOptions().sourcePlatform);
            }


            // With a blank client id nothing is sent and the callback is never called.
            if (MobileIntelligence.getOptions().clientID == null || MobileIntelligence.getOptions().clientID.trim().equals("")) {
                SdkLogger.logError("Cannot submit event. Client ID cannot be null or empty");
            } else {
                // store extra fields in SdkCore singleton
                for (Map.Entry<String, Object> field : sdk.extraFields.entrySet()) {
                    SdkCore.putField(sdk, field.getKey(), field.getValue());
                }
                SdkCore.commit(sdk);
                PayloadSender.sendPayload(sdk.payloadMap, callback);
            }
        } catch (CallbackErrorException e) {
            // An Error thrown by the callback is rethrown unwrapped and ends this thread; the
            // finally still clears submitThread.
            throw (Error) e.getCause();
        } catch (Throwable t) {
            // Any other failure still releases the caller through onSuccess before it is reported
            // and logged.
            if (callback != null) {
                MobileIntelligence.SubmitResponse response = new MobileIntelligence.SubmitResponse();
                callback.onSuccess(response);
            }
            MobileIntelligence.reportError(t);
            SdkLogger.logException("callAPI error", t);
        } finally {
            sdk.submitThread = null;
        }
    }
}
