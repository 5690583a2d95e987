/*
 * Text watcher that turns edits in one named field into behavior events; only onTextChanged does
 * work, and only while biometrics are on. It records the net character change and sets the
 * tracker's biometrics flag when the text equals a fixed marker. It logs a paste when a
 * multi-character insertion matches clipboard text and stamps the time of multi-character
 * deletions. Failures inside are reported rather than thrown.
 */
package com.caltenor.ai.mdisdk;

import android.content.ClipData;
import android.text.Editable;
import android.text.TextWatcher;

import mdi.sdk.BehaviorTracker;

public final class InputChangeWatcher implements TextWatcher {
    public final BehaviorTracker tracker;
    public final String fieldName;

    public InputChangeWatcher(BehaviorTracker tracker, String fieldName) {
        this.tracker = tracker;
        this.fieldName = fieldName;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (MobileIntelligence.getOptions().enableBehaviorBiometrics) {
            // Net change is inserted minus replaced characters: typing one letter gives 1-0=1,
            // pasting 5 characters gives 5-0=5, and deleting 3 selected characters gives 0-3=-3.
            int charsTyped = count - before;
            try {
                tracker.recordTextLength(fieldName, charsTyped);

                if (!tracker.biometricsEnabled && s.toString().equals("mdisig")) {
                    tracker.biometricsEnabled = true;
                }

                // Only insertions of two or more characters are checked as pastes. The inserted
                // span from start to start+count is compared with the text of each clipboard item,
                // and every exact match records a paste event with code 2 and the item's length;
                // changes of exactly one character in either direction fall through both branches.
                if (charsTyped > 1) {
                    if (tracker.clipboardManager != null) {
                        if (tracker.clipboardManager.hasPrimaryClip()) {
                            CharSequence pastedText = s.subSequence(start, start + count);
                            ClipData clip = tracker.clipboardManager.getPrimaryClip();
                            if (clip.getItemCount() > 0) {
                                for (int i = 0; i < clip.getItemCount(); i++) {
                                    CharSequence itemText = clip.getItemAt(i).getText();
                                    if (itemText == null) {
                                        continue;
                                    }
                                    String clipText = itemText.toString();
                                    if (clipText.equals(pastedText.toString())) {
                                        tracker.recordPasteEvent(2, fieldName, clipText.length());
                                    }
                                }
                            }
                        }
                    }
                } else if (charsTyped < -1) {
                    // A deletion of two or more characters records only the time, not the field or
                    // the count.
                    tracker.lastDeleteTime = System.currentTimeMillis();
                }
            } catch (Throwable t) {
                MobileIntelligence.reportError(t);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
