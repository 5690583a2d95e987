package in.dortarix.ec.sdk.api.core;

import in.dortarix.ec.sdk.api.PaymentInstrument;
import in.dortarix.ec.sdk.exceptions.DortarixInvalidFieldException;

import java.util.regex.Pattern;

/**
 * A class to represent a Card Transaction.
 *
 */
public class CardPayment extends AbstractPayment {

	/**
	 * Checked in addition to the basic keys; save_to_locker always passes here because the
	 * constructor sets it.
	 */
	private String[] requiredKeys = {"card_number", "save_to_locker"};

	/**
	 * Constructor
	 */
	public CardPayment() {
		apiRequestFields.put("payment_method_type", PaymentInstrument.CARD.getPaymentInstrument());
		// The expiry date and security code below are placeholder defaults, so validation never
		// reports them missing; callers overwrite them with real card data.
		apiRequestFields.put("save_to_locker", "false");
		// default card expiry
		setCardExpDate("12", "49");
		setCardSecurityCode("111");
	}

	/**
	 * (optional) Specifies authentication type to use (GET OR POST)
	 *
	 * @param authMethod The new authentication type
	 */
	@Override
	public CardPayment setAuthMethod(String authMethod) {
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
	public CardPayment setEndUrlRegexes(String[] endUrlRegexes) {
		super.setEndUrlRegexes(endUrlRegexes);
		return this;
	}

	/**
	 * (required) The merchant id
	 *
	 * @param merchantId the merchant id
	 */
	@Override
	public CardPayment setMerchantId(String merchantId) {
		super.setMerchantId(merchantId);
		return this;
	}

	/**
	 * (optional) Sets the authentication type
	 *
	 * @param auth_type the authentication type
	 */
	public CardPayment setAuthType(String auth_type) {
		apiRequestFields.put("auth_type", auth_type);
		return this;
	}

	/**
	 * (optional) Name of the cardholder
	 *
	 * @param cardName Name on the card
	 */
	public CardPayment setNameOnCard(String cardName) {
		apiRequestFields.put("name_on_card", cardName);
		return this;
	}

	/**
	 * (required) Card number without any space in between
	 *
	 * @param cardNumber Card number
	 */
	public CardPayment setCardNumber(String cardNumber) {
		apiRequestFields.put("card_number", cardNumber);
		return this;
	}

	/**
	 * Sets the card's expiry month and year
	 *
	 * @param month month value
	 * @param year  year, of which the last 2 digits are kept
	 */
	public CardPayment setCardExpDate(String month, String year) {
		setCardExpMonth(month);
		setCardExpYear(year);
		return this;
	}

	/**
	 * Set card Security Code
	 *
	 * @param securityCode CSC of the card
	 */
	public CardPayment setCardSecurityCode(String securityCode) {
		apiRequestFields.put("card_security_code", securityCode);
		return this;
	}

	/**
	 * (required) Unique order id associated with the transaction
	 *
	 * @param orderId the new orderId
	 */
	@Override
	public CardPayment setOrderId(String orderId) {
		super.setOrderId(orderId);
		return this;
	}

	/**
	 * (optional) Set it to true if the card information has to be saved when using the Express Checkout API.
	 * The default value is set to false.
	 *
	 * @param shouldSave True to save the card
	 */
	public CardPayment shouldSaveCard(boolean shouldSave) {
		apiRequestFields.put("save_to_locker", String.valueOf(shouldSave));
		return this;
	}

	/**
	 * (optional) Whether to redirect after payment. The default value is set to true.
	 *
	 * @param redirect Set to true or false with respect to the above description
	 */
	@Override
	public CardPayment setRedirect(boolean redirect) {
		super.setRedirect(redirect);
		return this;
	}

	/**
	 * (optional) If the json format is to be used in the service call, specify this
	 *
	 * @param useJson whether to use json format
	 */
	@Override
	public CardPayment useJsonFormat(boolean useJson) {
		super.useJsonFormat(useJson);
		return this;
	}

	@Override
	public void validate() throws DortarixInvalidFieldException {
		super.validate(requiredKeys);

		if (!Validations.isCardValid(apiRequestFields.get("card_number")))
			throw new DortarixInvalidFieldException("Invalid card number");
	}

	/**
	 * Set the Card's Expiry month, padded to two digits
	 *
	 * @param cardExpMonth The month value
	 */
	public CardPayment setCardExpMonth(String cardExpMonth) {
		// Pads a single digit, so "5" becomes "05"; longer strings are stored unchanged.
		if (cardExpMonth.length() == 1)
			cardExpMonth = "0" + cardExpMonth;
		apiRequestFields.put("card_exp_month", cardExpMonth);
		return this;
	}

	/**
	 * Set the Card's Expiry year
	 *
	 * @param cardExpYear The year, of which the last two digits are kept
	 */
	public CardPayment setCardExpYear(String cardExpYear) {
		// Keeps only the last two characters, so "2049" becomes "49". Input shorter than two
		// characters throws StringIndexOutOfBoundsException.
		String year = "" + (cardExpYear.charAt(cardExpYear.length() - 2));
		year += "" + cardExpYear.charAt(cardExpYear.length() - 1);
		apiRequestFields.put("card_exp_year", year);
		return this;
	}

	public static final class Validations {
		public static final String maestroPattern = "^(5018|5081|5044|504681|5020|5038|603845|603123|6304|6759|676[1-3]|6220|504834|504817|504645)\\d*";

		// {lower bound, upper bound} of the first 6 digits of the card number
		public static int[][] rupayRanges = {
				{508500, 508999},
				{606985, 607384},
				{607385, 607484},
				{607485, 607984},
				{608001, 608100},
				{608101, 608200},
				{608201, 608300},
				{608301, 608350},
				{608351, 608500},
				{652150, 652849},
				{652850, 653049},
				{653050, 653149},
		};

		/**
		 * Non-digits are stripped first, so "6085 0012" is read as 608500. Fewer than six digits
		 * left means the number falls in no range.
		 */
		public static boolean doesFallInRupayRange(String binNumber) {
			boolean doesFall = false;

			binNumber = binNumber.replaceAll("[^\\d]", "");
			if (binNumber.length() < 6)
				return false;
			Integer first6 = Integer.parseInt(binNumber.substring(0, 6));

			for (int[] rupayRange : rupayRanges)
				if (first6 >= rupayRange[0] && first6 <= rupayRange[1]) {
					doesFall = true;
					break;
				}

			return doesFall;
		}

		public static String getCardBrand(String cardNumber) {
			String brandName = null;

			// The checks run in order and the first match wins, so a prefix shared by two brands
			// resolves to whichever is tested first.
			if (cardNumber.length() > 1 && cardNumber.substring(0, 2).matches("51|52|53|54|55"))
				brandName = "MasterCard".toUpperCase();
			else if (cardNumber.startsWith("4"))
				brandName = "Visa".toUpperCase();
			else if (cardNumber.startsWith("34") || cardNumber.startsWith("37"))
				brandName = "Amex".toUpperCase();
			else if (Pattern.matches(maestroPattern, cardNumber))
				brandName = "Maestro".toUpperCase();
			else if (Pattern.matches("^36\\d*|38\\d*|30[0-5]\\d*", cardNumber))
				brandName = "Diners".toUpperCase();
			else if (doesFallInRupayRange(cardNumber))
				brandName = "Rupay".toUpperCase();
			else if (Pattern.matches("^6011\\d*|65\\d*|64[4-9]\\d*|622\\d*", cardNumber))
				brandName = "Discover".toUpperCase();
			else if (cardNumber.startsWith("35"))
				brandName = "JCB";

			// Returns null when no rule matches.
			return brandName;
		}

		/**
		 * Checks that the card number's length suits its brand
		 *
		 * @return True if the card is valid
		 */
		public static boolean isCardValid(String cardNumber) {
			String brandName = getCardBrand(cardNumber);
			// An unknown brand falls through to the generic minimum-length rule below.
			if (brandName == null) brandName = "";
			boolean valid;
			if (brandName.equalsIgnoreCase("VISA") || brandName.equalsIgnoreCase("MasterCard")) {
				// card should be exactly 16 in length
				valid = cardNumber.length() == 16;
			} else if (brandName.equalsIgnoreCase("AMEX")) {
				valid = cardNumber.length() == 15;
			} else if (brandName.equalsIgnoreCase("MAESTRO")) {
				valid = cardNumber.length() == 16 || cardNumber.length() == 19;
			} else if (brandName.equalsIgnoreCase("DINERS")) {
				valid = cardNumber.length() == 14;
			} else {
				// Any brand without an exact length rule, such as Rupay or Discover, passes with
				// 12 or more characters.
				valid = cardNumber.length() >= 12;
			}
			return valid;
		}
	}
}
