// Stand-in for the PhonePe intent SDK's ShowPhonePeCallback.
package com.phonepe.intent.sdk.api;

public interface ShowPhonePeCallback {

    void onResponse(boolean show);
}
