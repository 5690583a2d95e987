/*
 * Resends payloads that were stored once retries ran out. Each stored JSON string is parsed back
 * into a map and sent with no callback, so a payload that fails again goes through the retry path
 * once more.
 */
package com.caltenor.ai.mdisdk;

import android.content.Context;

import com.caltenor.mdiJson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

public abstract class PendingPayloadFlusher {

    public static void flushPendingPayloads(Context context) {
        try {
            ArrayList<String> pending = StorageHelper.getInstance().loadPendingPayloads(context);
            // Storage is cleared before resending, so payloads that fail again are stored anew by
            // retryOrReport instead of kept twice.
            StorageHelper.getInstance().clearPendingPayloads(context);
            if (pending == null) {
                return;
            }
            for (int i = 0; i < pending.size(); i++) {
                String json = pending.get(i);
                if (json != null && !json.isEmpty()) {
                    Map<?, ?> payload = (Map<?, ?>) new JsonParser().parse(json, new TypeToken<Map<?, ?>>() {}.b);
                    PayloadSender.sendPayload(payload, null);
                }
            }
            pending.clear();
        } catch (Throwable throwable) {
            MobileIntelligence.reportError(throwable);
        }
    }
}
