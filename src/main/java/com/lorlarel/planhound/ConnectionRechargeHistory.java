package com.lorlarel.planhound;

/**
 * One past recharge of a synced connection, from the "recharge_history" array of
 * /syncapi/get_connections.json.
 */
public class ConnectionRechargeHistory {

    public String subscriberNumber;
    public String amount;
    public String packBenefitType;
    public String packId;
    public String packName;
    public boolean hotBill;

    public ConnectionRechargeHistory(String subscriberNumber, String amount, String packBenefitType, String packId, String packName, boolean hotBill) {
        this.subscriberNumber = subscriberNumber;
        this.amount = amount;
        this.packBenefitType = packBenefitType;
        this.packId = packId;
        this.packName = packName;
        this.hotBill = hotBill;
    }
}
