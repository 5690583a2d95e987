package in.dortarix.ec.sdk.api;

/**
 * Payment method types understood by the gateway.
 */
public enum PaymentInstrument {
	CARD, SAVED_CARD, NB, WALLET;

	/**
	 * @return the code sent to the gateway as payment_method_type
	 */
	public String getPaymentInstrument() {
		return name();
	}
}
