/*
 * Task that runs SdkCore.prepareState on its SdkCore. If options exist and ask for auto-submit on
 * init, it then submits data with no callback.
 */
package com.caltenor.ai.mdisdk;

import mdi.sdk.SdkTask;

public final class AutoSubmitTask implements SdkTask {
    public final SdkCore sdk;

    public AutoSubmitTask(SdkCore sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        SdkCore.prepareState(sdk);

        if (MobileIntelligence.getOptions() != null && MobileIntelligence.getOptions().shouldAutoSubmitOnInit) {
            MobileIntelligence.submitData(null);
        }
    }
}
