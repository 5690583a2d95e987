package com.lorlarel.planhound.recharge;

import java.io.Serializable;

/**
 * One order's status as StatusActivity shows it, OrderStore keeps it in "OrderDB" and
 * StatusCheckerService follows it up. statusCode is "6" for success, "3" or "7" for failure and
 * anything else (never null) while the order is pending; orderState "2" keeps it polled.
 */
public class RechargeOrder implements Serializable {
    public String orderId = "";
    public String status = "";
    public String statusDescription = "";
    public String reference = "";
    public String amount = "";
    public String carrier = "";
    public String number = "";
    public String statusCode = "";
    public String target = "";
    public String orderState = "2";
    public int retryCount = 0;

    public RechargeOrder() {
    }

    public RechargeOrder(String orderId, String carrier, String number, String amount, String status,
                         String statusCode, String statusDescription) {
        this.orderId = orderId;
        this.carrier = carrier;
        this.number = number;
        this.amount = amount;
        this.status = status;
        this.statusCode = statusCode == null ? "" : statusCode;
        this.statusDescription = statusDescription;
        this.target = carrier + " " + number + " \u20b9" + amount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.statusDescription = message;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
