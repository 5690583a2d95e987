package com.lorlarel.planhound.ratecards;

/** One pack of a rate-card category as the plans host lists it (topuptype/<category>.json). */
public class RatecardItem {

    public String name;
    public String id;
    public String price;
    public String validity;
    public String validityString;
    public String planUrl;
    public String description;
    public String rechargeUrl;
    public String rechargeType;
    public boolean popularRecharge;
    public int weight;
}
