package com.lorlarel.planhound.campaigns;

import android.content.Context;

import com.lorlarel.planhound.UsageFragment;
import com.lorlarel.planhound.entertainment.PosterPagerAdapter;

/**
 * The usage tab's campaign carousel: the banners that have arrived so far.
 */
public class CampaignsPagerAdapter extends PosterPagerAdapter {

    public CampaignsPagerAdapter(Context context, UsageFragment owner) {
        super(context, owner.campaignCards);
    }
}
