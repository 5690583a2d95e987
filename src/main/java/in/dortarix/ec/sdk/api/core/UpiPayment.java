package in.dortarix.ec.sdk.api.core;

import in.dortarix.ec.sdk.exceptions.DortarixInvalidFieldException;

public class UpiPayment extends AbstractPayment {
	/**
	 * The payer's VPA must be set through setVpa before validation passes.
	 */
	private String[] requiredKeys = {"upi_vpa"};

	/**
	 * Constructor. Sets the paymentMethodType, txnType and payment method.
	 */
	public UpiPayment() {
		super();
		// Unlike the other payment types, these values are fixed strings rather than taken from
		// PaymentInstrument.
		apiRequestFields.put("payment_method_type", "UPI");
		apiRequestFields.put("payment_method", "UPI");
		// Every UpiPayment is set up as a collect transaction against the VPA given to setVpa.
		apiRequestFields.put("txn_type", "UPI_COLLECT");
	}

	/**
	 * (optional) An array of regular expression patterns using which CustomBrowser triggers the payment
	 * completion notification once the end url gets loaded in the browser. If none of these regular expressions
	 * match any of the url's loaded inside the WebView no callbacks will be fired.
	 *
	 * @param endUrlRegexes Strings
	 */
	@Override
	public UpiPayment setEndUrlRegexes(String[] endUrlRegexes) {
		super.setEndUrlRegexes(endUrlRegexes);
		return this;
	}

	/**
	 * (required) The merchant id
	 *
	 * @param merchantId the merchant id
	 */
	@Override
	public UpiPayment setMerchantId(String merchantId) {
		super.setMerchantId(merchantId);
		return this;
	}

	/**
	 * (required) Unique order id associated with the transaction
	 *
	 * @param orderId the new orderId
	 */
	@Override
	public UpiPayment setOrderId(String orderId) {
		super.setOrderId(orderId);
		return this;
	}

	/**
	 * Sets the user's VPA. It is used to make payment.
	 *
	 * @param vpa The VPA that should be checked for payment
	 */
	public UpiPayment setVpa(String vpa) {
		apiRequestFields.put("upi_vpa", vpa);
		return this;
	}

	@Override
	public void validate() throws DortarixInvalidFieldException {
		super.validate(requiredKeys);
	}
}
