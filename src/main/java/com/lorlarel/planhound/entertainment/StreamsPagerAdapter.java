package com.lorlarel.planhound.entertainment;

import android.content.Context;

import com.lorlarel.planhound.UsageFragment;

/**
 * The usage tab's streams carousel: the posters that have arrived so far.
 */
public class StreamsPagerAdapter extends PosterPagerAdapter {

    public StreamsPagerAdapter(Context context, UsageFragment owner) {
        super(context, owner.streamCards);
    }
}
