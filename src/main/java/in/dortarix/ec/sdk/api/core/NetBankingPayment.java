package in.dortarix.ec.sdk.api.core;

import in.dortarix.ec.sdk.api.PaymentInstrument;
import in.dortarix.ec.sdk.exceptions.DortarixMissingFieldException;

/**
 * A class to represent a Net Banking Transaction.
 *
 */
public class NetBankingPayment extends AbstractPayment {

	/**
	 * Set by setBank; validation fails with this key listed until a bank is given.
	 */
	private static final String[] requiredKeys = {"payment_method"};

	/**
	 * Constructor
	 */
	public NetBankingPayment() {
		super();
		// Runs after super(), so it overwrites any payment_method_type left by the defaults.
		apiRequestFields.put("payment_method_type", PaymentInstrument.NB.getPaymentInstrument());
	}

	/**
	 * (optional) Specifies authentication type to use (GET OR POST)
	 *
	 * @param authMethod The new authentication type
	 */
	@Override
	public NetBankingPayment setAuthMethod(String authMethod) {
		super.setAuthMethod(authMethod);
		return this;
	}

	/**
	 * (optional) An array of regular expression patterns using which CustomBrowser triggers the payment
	 * completion notification once the end url gets loaded in the browser. If none of these regular expressions
	 * match any of the url's loaded inside the WebView no callbacks will be fired.
	 *
	 * @param endUrlRegexes Strings
	 */
	@Override
	public NetBankingPayment setEndUrlRegexes(String[] endUrlRegexes) {
		super.setEndUrlRegexes(endUrlRegexes);
		return this;
	}

	/**
	 * (required) Unique order id associated with the transaction
	 *
	 * @param orderId the new orderId
	 */
	@Override
	public NetBankingPayment setOrderId(String orderId) {
		super.setOrderId(orderId);
		return this;
	}

	/**
	 * (optional) Whether to redirect after payment. The default value is set to true.
	 *
	 * @param redirect Set to true or false with respect to the above description
	 */
	@Override
	public NetBankingPayment setRedirect(boolean redirect) {
		super.setRedirect(redirect);
		return this;
	}

	/**
	 * (optional) If the json format is to be used in the service call, specify this
	 *
	 * @param useJson whether to use json format
	 */
	@Override
	public NetBankingPayment useJsonFormat(boolean useJson) {
		super.useJsonFormat(useJson);
		return this;
	}

	/**
	 * (required) Bank name of the NetBanking payment method
	 *
	 * @param bank the Bank in string
	 */
	public NetBankingPayment setBank(String bank) {
		// Wallet payments use the same payment_method key, so the value here is a bank name.
		apiRequestFields.put("payment_method", bank);
		return this;
	}

	@Override
	public void validate() throws DortarixMissingFieldException {
		super.validate(requiredKeys);
	}

}
