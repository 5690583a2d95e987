package com.lorlarel.planhound.campaigns;

import android.graphics.Bitmap;

/**
 * A banner offer with its loaded image.
 */
public class CampaignCard {
    public CampaignItem item;
    public Bitmap bitmap;

    public CampaignCard(CampaignItem item, Bitmap bitmap) {
        this.item = item;
        this.bitmap = bitmap;
    }
}
