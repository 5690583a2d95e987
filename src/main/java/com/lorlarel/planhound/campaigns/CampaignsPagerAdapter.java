package com.lorlarel.planhound.campaigns;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.lorlarel.planhound.entertainment.PosterPagerAdapter;

/**
 * The usage tab's campaign carousel: the owner's campaignCards, the banners that have arrived so far.
 */
public class CampaignsPagerAdapter extends PosterPagerAdapter {

    public CampaignsPagerAdapter(Context context, Fragment owner) {
        super(context, owner, "campaignCards");
    }
}
