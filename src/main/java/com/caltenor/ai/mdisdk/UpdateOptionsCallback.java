/*
 * Callback wrapper that applies a pending UpdateOptions to the global options once a submission
 * finishes, whether it succeeded or failed, and then passes the result to the wrapped callback.
 * Only fields the update sets are changed. A change can start a new session or switch biometrics
 * collection on or off. The SDK is then configured again with a fresh SubmitCallable running on
 * its own single-thread executor.
 */
package com.caltenor.ai.mdisdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import mdi.sdk.BiometricsManager;
import mdi.sdk.RequestContext;
import mdi.sdk.SubmitCallable;
import mdi.sdk.TouchEventLog;

public final class UpdateOptionsCallback implements MobileIntelligence.Callback<MobileIntelligence.SubmitResponse> {
    public final MobileIntelligence.Callback callback;
    public final UpdateOptions updateOptions;;

    public UpdateOptionsCallback(UpdateOptions updateOptions, MobileIntelligence.Callback callback) {
        this.callback = callback;
        this.updateOptions = updateOptions;
    }

    public void applyUpdateOptions() {
        Options options = MobileIntelligence.options;
        if (updateOptions.flow != null) {
            options.flow = updateOptions.flow;
        }
        if (updateOptions.sessionKey != null) {
            // A different session key clears the current session and keeps the old key as parent,
            // so a move from session A to B gives parent A. An explicit parentSessionKey in the
            // update is applied later and overrides that.
            if (!updateOptions.sessionKey.equals(options.sessionKey)) {
                SdkCore.getInstance().clearSession();
                options.parentSessionKey = options.sessionKey;
            }
            options.sessionKey = updateOptions.sessionKey;
        }
        if (updateOptions.userId != null) {
            options.userId = updateOptions.userId;
        }
        if (updateOptions.enableBehaviorBiometrics != null) {
            boolean oldUseBehaviorBiometricsSetting = options.enableBehaviorBiometrics;
            options.enableBehaviorBiometrics = updateOptions.enableBehaviorBiometrics;
            // Collection starts only on an off-to-on change and stops only on an on-to-off change;
            // setting the same value again does nothing.
            if (!oldUseBehaviorBiometricsSetting && updateOptions.enableBehaviorBiometrics) {
                BiometricsManager.getInstance().init(MobileIntelligence.appContext, MobileIntelligence.getReporter());
                BiometricsManager.getInstance().start(200, true);
                TouchEventLog.getInstance().initTouchEventLog();
            } else if (oldUseBehaviorBiometricsSetting && !updateOptions.enableBehaviorBiometrics) {
                BiometricsManager.getInstance().stop();
            }
        }
        if (updateOptions.parentSessionKey != null) {
            options.parentSessionKey = updateOptions.parentSessionKey;
        }

        // Shutting down right after execute lets the single task finish and then frees the thread;
        // configure receives the FutureTask, which may still be running.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        FutureTask futureTask = new FutureTask<>(new SubmitCallable(new RequestContext(), MobileIntelligence.appContext, options));
        singleThreadExecutor.execute(futureTask);
        singleThreadExecutor.shutdown();
        MobileIntelligence.configure(MobileIntelligence.appContext, options, futureTask);
    }

    @Override
    public void onSuccess(MobileIntelligence.SubmitResponse response) {
        applyUpdateOptions();
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    @Override
    public void onError(Exception error) {
        // Options are updated even when the submission failed, before the error is reported and
        // passed on.
        applyUpdateOptions();
        MobileIntelligence.reportError(error);
        if (callback != null) {
            callback.onError(error);
        }
    }
}
