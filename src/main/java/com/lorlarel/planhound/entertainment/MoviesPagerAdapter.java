package com.lorlarel.planhound.entertainment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The usage tab's movies carousel: the owner's movieCards, the posters that have arrived so far.
 */
public class MoviesPagerAdapter extends PosterPagerAdapter {

    public MoviesPagerAdapter(Context context, Fragment owner) {
        super(context, owner, "movieCards");
    }
}
