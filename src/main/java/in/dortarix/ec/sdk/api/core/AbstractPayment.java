package in.dortarix.ec.sdk.api.core;

import android.app.Activity;
import android.support.annotation.StringDef;
import android.support.v4.util.ArrayMap;

import in.dortarix.ec.sdk.api.Environment;
import in.dortarix.ec.sdk.api.ExpressCheckoutService;
import in.dortarix.ec.sdk.checkout.GodelAdapter;
import in.dortarix.ec.sdk.exceptions.DortarixMissingFieldException;
import in.dortarix.juspaysafe.BrowserCallback;
import in.dortarix.juspaysafe.BrowserParams;
import in.dortarix.juspaysafe.DortarixSafeBrowser;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractPayment {

	/**
	 * Shared by every payment instance and filled once at class load; each constructor copies it,
	 * so later edits to one instance's fields never reach this map or other instances.
	 */
	private static final Map<String, String> defaults = new ArrayMap<>();

	static {
		defaults.put("redirect_after_payment", "true");
		defaults.put("format", "json");
		defaults.put("authentication_method", AbstractPayment.AUTH_USING_GET);
		// The merchant id default is captured only once, when the class loads, so setting
		// Environment.MERCHANT_ID afterwards has no effect unless setMerchantId is called.
		if (Environment.MERCHANT_ID != null)
			defaults.put("merchant_id", Environment.MERCHANT_ID);
	}

	/**
	 * Checked for every payment type by validateBasic, on top of each subclass's own required
	 * keys.
	 */
	private static final String[] basicRequiredKeys = {"order_id", "merchant_id", "payment_method_type"};

	/**
	 * GET AuthMethod Constant
	 */
	public static final String AUTH_USING_GET = "GET";

	/**
	 * POST AuthMethod Constant
	 */
	public static final String AUTH_USING_POST = "POST";
	/**
	 * Stores the fields that were set
	 */
	protected Map<String, String> apiRequestFields;
	private final ExpressCheckoutService expressCheckoutService;

	/**
	 * Constructor. Initialises the apiRequest field data
	 */
	public AbstractPayment() {
		// Fails construction before any fields are built, so no payment object can exist without a
		// configured environment.
		if (Environment.ENVIRONMENT == null)
			throw new RuntimeException("The Environment is not configured correctly");
		apiRequestFields = new HashMap<>();
		// Defaults go in first so that subclass constructors and setters can overwrite them.
		apiRequestFields.putAll(defaults);
		expressCheckoutService = new ExpressCheckoutService();
	}

	public String getOrderId() {
		return apiRequestFields.get("order_id");
	}

	/**
	 * Returns the fields that are set in this instance.
	 *
	 * @return the request fields
	 */
	public final Map<String, String> getProperties() {
		// The live map is returned, not a copy, so callers can change the request fields directly.
		return apiRequestFields;
	}

	/**
	 * (optional) Specifies authentication type to use (GET OR POST)
	 *
	 * @param authMethod The new authentication type
	 */
	public AbstractPayment setAuthMethod(@AuthMethod String authMethod) {
		apiRequestFields.put("authentication_method", authMethod);
		return this;
	}

	/**
	 * (optional) An array of regular expression patterns using which CustomBrowser triggers the payment
	 * completion notification once the end url gets loaded in the browser. If none of these regular expressions
	 * match any of the url's loaded inside the WebView no callbacks will be fired.
	 *
	 * @param endUrlRegexes Array of regular expressions. End url is matched with the url's loaded in the
	 *                      webview.
	 */
	public AbstractPayment setEndUrlRegexes(String[] endUrlRegexes) {
		// This writes a static field shared by the whole browser, so the last call on any payment
		// instance wins for all payments.
		DortarixSafeBrowser.endUrlRegexes = endUrlRegexes;
		return this;
	}

	/**
	 * (required) The merchant id
	 *
	 * @param merchantId the merchant id
	 */
	public AbstractPayment setMerchantId(String merchantId) {
		apiRequestFields.put("merchant_id", merchantId);
		return this;
	}

	/**
	 * (required) Unique order id associated with the transaction
	 *
	 * @param orderId the new orderId
	 */
	public AbstractPayment setOrderId(String orderId) {
		apiRequestFields.put("order_id", orderId);
		return this;
	}

	/**
	 * (optional) Whether to redirect after payment. The default value is set to true.
	 *
	 * @param redirect Set to true or false with respect to the above description
	 */
	@Deprecated
	public AbstractPayment setRedirect(boolean redirect) {
		apiRequestFields.put("redirect_after_payment", String.valueOf(redirect));
		return this;
	}

	/**
	 * Start the Express Checkout payment flow for this transaction
	 *
	 * @param activity      the displaying activity
	 * @param callback      the callback listener for webview urls
	 * @param listener      to initiate the transaction
	 */
	@Deprecated
	public void startPayment(Activity activity, BrowserCallback callback, ExpressCheckoutService.TxnInitListener listener) {
		// Checks the shared static regex list, so a value set through any other payment instance
		// also satisfies this check.
		if (DortarixSafeBrowser.endUrlRegexes == null)
			throw new DortarixMissingFieldException("endUrls");
		if (listener == null)
			throw new IllegalArgumentException("TxnInitListener not provided");

		expressCheckoutService.initializeTransaction(this, new PaymentInitiator(this, callback, activity, listener));
	}

	/**
	 * Start the Express Checkout payment flow for this transaction
	 *
	 * @param activity      the displaying activity
	 * @param browserParams the params to customize the browser more
	 * @param callback      the callback listener for webview urls
	 * @param listener      to initiate the transaction
	 */
	public void startPayment(Activity activity, BrowserParams browserParams, BrowserCallback callback, ExpressCheckoutService.TxnInitListener listener) {
		if (DortarixSafeBrowser.endUrlRegexes == null)
			throw new DortarixMissingFieldException("endUrls");
		if (listener == null)
			throw new IllegalArgumentException("TxnInitListener not provided");

		expressCheckoutService.initializeTransaction(this, new PaymentInitiator(this, callback, browserParams, activity, listener));
	}

	/**
	 * (optional) If the json format is to be used in the service call, specify this
	 *
	 * @param useJson whether to use json format
	 */
	@Deprecated
	public AbstractPayment useJsonFormat(boolean useJson) {
		if (useJson) {
			apiRequestFields.put("format", "json");
		} else {
			// Removing the key leaves no format field at all rather than a non-json value.
			apiRequestFields.remove("format");
		}
		return this;
	}

	/**
	 * Ensures that the required fields are present
	 */
	public abstract void validate() throws DortarixMissingFieldException;

	/**
	 * Collects every missing key, both basic and subclass-specific, and reports them together in
	 * one exception instead of stopping at the first.
	 */
	protected void validate(String[] requiredKeys) throws DortarixMissingFieldException {
		Collection<String> mandatoryNotPresent = validateBasic();
		for (String key : requiredKeys) {
			// Only presence is checked, so a key mapped to null or an empty string counts as
			// present.
			if (!apiRequestFields.containsKey(key)) {
				mandatoryNotPresent.add(key);
			}
		}
		if (mandatoryNotPresent.size() > 0) throw new DortarixMissingFieldException(mandatoryNotPresent);
	}

	public Collection<String> validateBasic() {
		// Returns a fresh mutable list so validate can append further missing keys to it.
		List<String> notPresentKeys = new ArrayList<>();
		for (String key : basicRequiredKeys) {
			if (!apiRequestFields.containsKey(key)) {
				notPresentKeys.add(key);
			}
		}
		return notPresentKeys;
	}

	/**
	 * Wraps the caller's listener so the browser is launched only after the caller has seen a
	 * successful init response.
	 */
	private final class PaymentInitiator implements ExpressCheckoutService.TxnInitListener {

		private final BrowserCallback browserCallback;
		private final BrowserParams browserParams;
		private Activity activity;
		private ExpressCheckoutService.TxnInitListener providedListener;
		private AbstractPayment payment;

		@Deprecated
		public PaymentInitiator(AbstractPayment payment, BrowserCallback browserCallback, Activity activity, ExpressCheckoutService.TxnInitListener providedListener) {
			// Uses default BrowserParams when the caller supplies none.
			this(payment, browserCallback, new BrowserParams(), activity, providedListener);
		}

		public PaymentInitiator(AbstractPayment payment, BrowserCallback browserCallback, BrowserParams browserParams, Activity activity, ExpressCheckoutService.TxnInitListener providedListener) {
			this.payment = payment;
			this.browserCallback = browserCallback;
			this.browserParams = browserParams;
			this.activity = activity;
			this.providedListener = providedListener;
		}

		@Override
		public void beforeInit() {
			providedListener.beforeInit();
		}

		@Override
		public void initError(Exception exception, ExpressCheckoutService.ExpressCheckoutResponse responseInfo) {
			providedListener.initError(exception, responseInfo);
		}

		@Override
		public void onTxnInitResponse(ExpressCheckoutService.ExpressCheckoutResponse responseInfo) {
			try {
				// The caller's listener runs before the browser params are built, so it sees the
				// response even if building the params then fails.
				providedListener.onTxnInitResponse(responseInfo);
				BrowserParams customisedParams = GodelAdapter.generateBasicBrowserParams(browserParams, payment, responseInfo);
				GodelAdapter.startBrowser(activity, browserCallback, customisedParams);
			} catch (IOException e) {
				// An IOException from building the params or starting the browser is passed to the
				// caller's initError, with the same response it already received.
				this.initError(e, responseInfo);
			}
		}
	}

	/**
	 * Source-only annotation; it lets lint restrict string arguments to the two auth method
	 * constants and is absent at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@StringDef({AUTH_USING_GET, AUTH_USING_POST})
	public @interface AuthMethod {
	}
}
