package com.lorlarel.planhound.entertainment;

import android.content.Context;

import com.lorlarel.planhound.UsageFragment;

/**
 * The usage tab's movies carousel: the posters that have arrived so far.
 */
public class MoviesPagerAdapter extends PosterPagerAdapter {

    public MoviesPagerAdapter(Context context, UsageFragment owner) {
        super(context, owner.movieCards);
    }
}
