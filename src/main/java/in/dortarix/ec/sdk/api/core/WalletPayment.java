package in.dortarix.ec.sdk.api.core;

import in.dortarix.ec.sdk.api.PaymentInstrument;
import in.dortarix.ec.sdk.exceptions.DortarixMissingFieldException;

/**
 * A class to represent a Wallet Transaction.
 *
 */
public class WalletPayment extends AbstractPayment {

	/**
	 * Set by setWallet; validation fails with this key listed until a wallet is given.
	 */
	private String[] requiredKeys = {"payment_method"};

	/**
	 * Constructor
	 */
	public WalletPayment() {
		super();
		// Replaces the payment_method_type that AbstractPayment leaves to subclasses; without it
		// validateBasic reports the key missing.
		apiRequestFields.put("payment_method_type", PaymentInstrument.WALLET.getPaymentInstrument());
	}

	/**
	 * (optional) Specifies authentication type to use (GET OR POST)
	 *
	 * @param authMethod The new authentication type
	 */
	@Override
	public WalletPayment setAuthMethod(String authMethod) {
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
	public WalletPayment setEndUrlRegexes(String[] endUrlRegexes) {
		super.setEndUrlRegexes(endUrlRegexes);
		return this;
	}

	/**
	 * (required) The merchant id
	 *
	 * @param merchantId the merchant id
	 */
	@Override
	public WalletPayment setMerchantId(String merchantId) {
		super.setMerchantId(merchantId);
		return this;
	}

	/**
	 * (required) Unique order id associated with the transaction
	 *
	 * @param orderId the new orderId
	 */
	@Override
	public WalletPayment setOrderId(String orderId) {
		super.setOrderId(orderId);
		return this;
	}

	/**
	 * (optional) Whether to redirect after payment. The default value is set to true.
	 *
	 * @param redirect Set to true or false with respect to the above description
	 */
	@Override
	public WalletPayment setRedirect(boolean redirect) {
		super.setRedirect(redirect);
		return this;
	}

	/**
	 * (required) Wallet name of the Wallet payment method
	 *
	 * @param wallet the Wallet in string
	 */
	public WalletPayment setWallet(String wallet) {
		// Shares the payment_method key with net banking, so here it holds the wallet name.
		apiRequestFields.put("payment_method", wallet);
		return this;
	}

	/**
	 * (optional) If the json format is to be used in the service call, specify this
	 *
	 * @param useJson whether to use json format
	 */
	@Override
	public WalletPayment useJsonFormat(boolean useJson) {
		super.useJsonFormat(useJson);
		return this;
	}

	@Override
	public void validate() throws DortarixMissingFieldException {
		// Fails with one exception listing all missing basic keys plus payment_method.
		super.validate(requiredKeys);
	}
}
