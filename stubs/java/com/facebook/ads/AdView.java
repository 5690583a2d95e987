// Stand-in for Facebook Audience Network's banner AdView: it stays empty, no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize size;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Requests an ad: the listener is told there is none. */
    public void loadAd() {
        NoFill.tell(listener, this);
    }

    public void destroy() {
        listener = null;
    }
}
