package com.lorlarel.planhound;

/**
 * Usage figures of one load. rxKb/txKb are the mobile-data counters (the last stored reading for
 * DataTrackerReceiver, the period's totals for a usage load); the boxed fields are the period's
 * calls (minutes), SMS and data (MB) kept in AppConfig.usageTotals, null until a load has filled
 * them.
 */
public class UsageTotals {
    public long rxKb;
    public long txKb;

    public Long outgoingLocalMinutes, outgoingStdMinutes, outgoingIsdMinutes;
    public Long incomingLocalMinutes, incomingStdMinutes, incomingIsdMinutes;
    public Long outgoingLocalSms, outgoingStdSms, outgoingIsdSms, incomingSms;
    public Long dataMegabytes;
    public Long roamingOutgoingMinutes, roamingIncomingMinutes, roamingStdMinutes;
}
