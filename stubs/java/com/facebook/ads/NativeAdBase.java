// Stand-in for Facebook Audience Network's NativeAdBase: no ad ever loads, so it has no content.
package com.facebook.ads;

import android.content.Context;

public abstract class NativeAdBase implements Ad {

    public enum MediaCacheFlag { NONE, ALL }

    private final String placementId;
    private NativeAdListener listener;

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Requests an ad: the listener is told there is none. */
    public void loadAd(MediaCacheFlag flag) {
        NoFill.tell(listener, this);
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
