package in.dortarix.ec.sdk.api;

/**
 * Global configuration of the express checkout client: the merchant and the gateway in use.
 */
public final class Environment {

	/**
	 * The merchant id sent with every payment. Set it before the first payment is created.
	 */
	public static String MERCHANT_ID;

	/**
	 * Base URL of the gateway, from the planhound.server setting; payments cannot be created while
	 * it is null.
	 */
	public static String ENVIRONMENT = System.getProperty("planhound.server");

	private Environment() {
	}

	/**
	 * @return the base URL of the gateway, without a trailing slash
	 */
	public static String getUrlString() {
		return ENVIRONMENT;
	}
}
