// Stand-in for PayU's PaymentDetails (a payment option; the code only keeps a list of them).
package com.payu.india.Model;

public class PaymentDetails {
}
