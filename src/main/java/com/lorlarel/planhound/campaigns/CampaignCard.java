package com.lorlarel.planhound.campaigns;

import android.graphics.Bitmap;

import com.lorlarel.planhound.entertainment.PosterPagerAdapter;

/**
 * A banner offer with its loaded image.
 */
public class CampaignCard implements PosterPagerAdapter.Card {
    public CampaignItem item;
    public Bitmap bitmap;

    public CampaignCard(CampaignItem item, Bitmap bitmap) {
        this.item = item;
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String getLink() {
        return item.ctaLink;
    }
}
