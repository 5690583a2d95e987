package com.lorlarel.planhound.campaigns;

/**
 * A banner offer of the remote config's "campaigns_banners".
 */
public class CampaignItem {
    public String imageUrl;
    public String ctaLink;
    public String campaignId;

    public CampaignItem(String imageUrl, String ctaLink, String campaignId) {
        this.imageUrl = imageUrl;
        this.ctaLink = ctaLink;
        this.campaignId = campaignId;
    }
}
