package com.lorlarel.planhound.data;

/**
 * The recharge in progress on the recharge tab (RechargeFragment.activeRequest). The form keeps
 * its values in RechargeFragment's statics; this only marks that one is under way.
 */
public class RechargeRequest {
}
