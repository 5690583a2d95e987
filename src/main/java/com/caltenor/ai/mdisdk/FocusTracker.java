/*
 * Focus listener that wraps another listener. It passes each focus change to the wrapped listener
 * first. Then, if behavior biometrics are on in the current options, it records the change against
 * the given tracker, keyed by the view's identifier as a string.
 */
package com.caltenor.ai.mdisdk;

import android.view.View;

import mdi.sdk.BehaviorTracker;
import mdi.sdk.ViewIdentifier;

public final class FocusTracker implements View.OnFocusChangeListener {
    public final BehaviorTracker tracker;

    public final View.OnFocusChangeListener delegate;

    public FocusTracker(BehaviorTracker tracker, View.OnFocusChangeListener delegate) {
        this.tracker = tracker;
        this.delegate = delegate;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The wrapped listener is called whether or not biometrics are enabled.
        if (delegate != null) {
            delegate.onFocusChange(v, hasFocus);
        }
        if (MobileIntelligence.getOptions().enableBehaviorBiometrics) {
            tracker.recordFocus(ViewIdentifier.identify(v) + "", hasFocus);
        }
    }
}
