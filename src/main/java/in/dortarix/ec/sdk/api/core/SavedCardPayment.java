package in.dortarix.ec.sdk.api.core;

import in.dortarix.ec.sdk.api.PaymentInstrument;
import in.dortarix.ec.sdk.exceptions.DortarixMissingFieldException;

public class SavedCardPayment extends AbstractPayment {

	/**
	 * Only the token is required; the security code is optional for saved cards.
	 */
	private String[] requiredKeys = {"card_token"};

	/**
	 * Constructor
	 */
	public SavedCardPayment() {
		super();
		// Marks the request as a saved card, so the card is identified by its token rather than by
		// a card number.
		apiRequestFields.put("payment_method_type", PaymentInstrument.SAVED_CARD.getPaymentInstrument());
	}

	/**
	 * (optional) Specifies authentication type to use (GET OR POST)
	 *
	 * @param authMethod The new authentication type
	 */
	@Override
	public SavedCardPayment setAuthMethod(String authMethod) {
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
	public SavedCardPayment setEndUrlRegexes(String[] endUrlRegexes) {
		super.setEndUrlRegexes(endUrlRegexes);
		return this;
	}

	/**
	 * (required) Unique order id associated with the transaction
	 *
	 * @param orderId the new orderId
	 */
	@Override
	public SavedCardPayment setOrderId(String orderId) {
		super.setOrderId(orderId);
		return this;
	}

	/**
	 * (optional) Whether to redirect after payment. The default value is set to true.
	 *
	 * @param redirect Set to true or false with respect to the above description
	 */
	@Override
	public SavedCardPayment setRedirect(boolean redirect) {
		super.setRedirect(redirect);
		return this;
	}

	/**
	 * (optional) If the json format is to be used in the service call, specify this
	 *
	 * @param useJson whether to use json format
	 */
	@Override
	public SavedCardPayment useJsonFormat(boolean useJson) {
		super.useJsonFormat(useJson);
		return this;
	}

	/**
	 * (optional) Card Security Code (CVV2 number of the card except for American Express, there it's CID (4 digits))
	 *
	 * @param securityCode The CSC number of the card
	 */
	public SavedCardPayment setCardSecurityCode(String securityCode) {
		apiRequestFields.put("card_security_code", securityCode);
		return this;
	}

	/**
	 * (required)
	 *
	 * @param cardToken The card's token
	 */
	public SavedCardPayment setCardToken(String cardToken) {
		// Without this, validate reports card_token as missing.
		apiRequestFields.put("card_token", cardToken);
		return this;
	}

	/**
	 * (optional)
	 *
	 * @param auth_type The type of authentication
	 */
	public SavedCardPayment setAuthType(String auth_type) {
		apiRequestFields.put("auth_type", auth_type);
		return this;
	}

	@Override
	public void validate() throws DortarixMissingFieldException {
		super.validate(requiredKeys);
	}
}
