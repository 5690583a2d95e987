package com.lorlarel.planhound;

/**
 * A coupon or offer shown in the recharge tab's slider: its code (sent with the order when
 * applied), title, text, image and whether the campaign still runs.
 */
public class CouponOffer {
    public String code;
    public String title;
    public String text;
    public String imageUrl;
    public boolean valid;

    public CouponOffer(String code, String title, String text, String imageUrl, boolean valid) {
        this.code = code;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.valid = valid;
    }
}
