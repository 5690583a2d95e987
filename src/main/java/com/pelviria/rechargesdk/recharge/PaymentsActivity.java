package com.pelviria.rechargesdk.recharge;

/**
 * The SDK's PayU browser runner: the app's PaymentsActivity (payuConfig in, the PayU result out),
 * under the name the SDK's card and PayU screens start.
 */
public class PaymentsActivity extends com.lorlarel.planhound.recharge.PaymentsActivity {
}
