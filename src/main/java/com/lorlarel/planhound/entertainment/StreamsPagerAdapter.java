package com.lorlarel.planhound.entertainment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The usage tab's streams carousel: the owner's streamCards, the posters that have arrived so far.
 */
public class StreamsPagerAdapter extends PosterPagerAdapter {

    public StreamsPagerAdapter(Context context, Fragment owner) {
        super(context, owner, "streamCards");
    }
}
