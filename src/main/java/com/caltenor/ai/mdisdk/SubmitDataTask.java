package com.caltenor.ai.mdisdk;

import java.util.HashMap;
import java.util.Map;

import mdi.sdk.SdkLogger;
import mdi.sdk.SdkTask;

public final class SubmitDataTask implements SdkTask {
    public final SdkCore sdk;
    public final Map<String, Object> payload;
    public final MobileIntelligence.Callback callback;

    public SubmitDataTask(SdkCore sdk, HashMap<String, Object> payload, MobileIntelligence.Callback callback) {
        this.sdk = sdk;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void run() {
        // helpful in situations when updateOptions/submitData are called very close to one another
        int retry = 0;
        // Waits for up to 80 × 100 ms, about 8 seconds, for a running submit to finish before
        // giving up.
        while (sdk.submitThread != null && retry < 80) {
            try {
                // lock on the SdkCore lock object to avoid a race condition
                synchronized (sdk.lock) {
                    // this will release the lock for 1/10th of a second or until notified
                    sdk.lock.wait(100);
                }
            } catch (InterruptedException e) {
                // An interrupt is only reported; the loop keeps counting toward its limit.
                MobileIntelligence.reportError(e);
            }
            retry++;
        }

        // avoid multiple consecutive calls to updateOptions/submitData
        if (sdk.submitThread == null) {
            // store payload fields in SdkCore singleton
            for (Map.Entry<String, Object> field : payload.entrySet()) {
                // Payload fields are merged into the shared state before the submit thread reads
                // it.
                SdkCore.putField(sdk, field.getKey(), field.getValue());
            }

            // spawn a thread to submit data
            sdk.submitThread = new Thread(new SubmitTask(sdk, this.callback));
            sdk.submitThread.start();
        } else {
            SdkLogger.log("Excessive SubmitData/UpdateOptions calls in short time. This one will be skipped");
        }
    }
}
