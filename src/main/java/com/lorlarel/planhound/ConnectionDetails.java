package com.lorlarel.planhound;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One synced connection (a mobile, DTH or landline account) as ConnectionsSyncService reads it
 * from the server and DatabaseHelper stores it.
 */
public class ConnectionDetails {

    public String contactName;
    public byte[] contactImage;
    public String subscriberId;
    public String serviceType;
    public String operatorId;
    public String accountId;
    public String circle;
    public boolean isPrepaid;
    public String lastRechargeAt;
    public int lastBalance;
    public int lastAmount;
    public int dueAmount;
    /** The bill's due date as the server sends it (yyyy-MM-dd), and as a time for display. */
    public String hotBillDate;
    public long dueDate;
    public boolean isHotBill;
    public int hotBillStatus;
    public String rechargeHistoryJson;
    public ArrayList<ConnectionRechargeHistory> rechargeHistory;

    public ConnectionDetails(String contactName, byte[] contactPhoto, String subscriberNumber, String searchType, String uniqueProviderId, String accountNo, String regionId,
                             Boolean connectionType, String lastRechargeAt, int lastBalance, int lastPaidAmount, int hotBillAmount, String hotBillDate, Boolean hotBill, int hotBillStatus,
                             String rechargeHistoryJson, ArrayList<ConnectionRechargeHistory> rechargeHistoryList) {
        this.contactName = contactName;
        this.contactImage = contactPhoto;
        this.subscriberId = subscriberNumber;
        this.serviceType = searchType;
        this.operatorId = uniqueProviderId;
        this.accountId = accountNo;
        this.circle = regionId;
        this.isPrepaid = connectionType != null && connectionType;
        this.lastRechargeAt = lastRechargeAt;
        this.lastBalance = lastBalance;
        this.lastAmount = lastPaidAmount;
        this.dueAmount = hotBillAmount;
        this.hotBillDate = hotBillDate;
        try {
            this.dueDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(hotBillDate).getTime();
        } catch (Exception e) {
            this.dueDate = 0;
        }
        this.isHotBill = hotBill != null && hotBill;
        this.hotBillStatus = hotBillStatus;
        this.rechargeHistoryJson = rechargeHistoryJson;
        this.rechargeHistory = rechargeHistoryList;
    }
}
