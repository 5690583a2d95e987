package com.pelviria.rechargesdk.recharge;

import java.io.Serializable;

/**
 * One order's status as the status screen shows it, OrderDB stores it and the status poller
 * updates it. statusCode is "6" for success, "3" or "7" for failure, anything else while pending.
 */
public class RechargeStatus implements Serializable {
    public String orderId = "";
    public String status = "";
    public String description = "";
    public String detail = "";
    public String amount = "";
    public String carrier = "";
    public String number = "";
    public String statusCode = "";
    public String title = "";
    public String retryMode = "2";
    public int retryCount = 0;

    public RechargeStatus() {
    }

    public RechargeStatus(String orderId, String carrier, String number, String amount, String status,
                          String statusCode, String description) {
        this.orderId = orderId;
        this.carrier = carrier;
        this.number = number;
        this.amount = amount;
        this.status = status;
        this.statusCode = statusCode == null ? "" : statusCode;
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.description = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
