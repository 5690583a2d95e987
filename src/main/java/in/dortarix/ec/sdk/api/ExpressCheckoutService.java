package in.dortarix.ec.sdk.api;

import android.os.AsyncTask;

import in.dortarix.ec.sdk.api.core.AbstractPayment;
import in.dortarix.ec.sdk.netutils.NetUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Creates a transaction at the gateway from a payment's fields and hands back where the browser
 * has to go to authenticate it.
 */
public class ExpressCheckoutService {

	private static final String TXNS_ENDPOINT = "/txns";

	/**
	 * Told about the stages of a transaction's creation.
	 */
	public interface TxnInitListener {
		/**
		 * Called on the calling thread, just before the fields are sent.
		 */
		void beforeInit();

		/**
		 * Called on the main thread with the payment URL and POST parameters the gateway returned.
		 */
		void onTxnInitResponse(ExpressCheckoutResponse responseInfo);

		/**
		 * Called on the main thread when the gateway could not be reached or refused the fields;
		 * responseInfo is null when no answer was read.
		 */
		void initError(Exception exception, ExpressCheckoutResponse responseInfo);
	}

	/**
	 * The gateway's answer: the URL that authenticates the payment and the parameters to POST to it.
	 */
	public static class ExpressCheckoutResponse {
		public String paymentUrl;
		public Map<String, String> postParameters;
	}

	/**
	 * Validates the payment, then sends its fields to the gateway in the background, by GET or
	 * POST as its authentication_method says.
	 */
	public void initializeTransaction(AbstractPayment payment, TxnInitListener listener) {
		payment.validate();
		new TxnInitTask(new HashMap<>(payment.getProperties()), listener).execute();
	}

	private static final class TxnInitTask extends AsyncTask<Void, Void, ExpressCheckoutResponse> {
		private final Map<String, String> fields;
		private final TxnInitListener listener;
		private Exception error;

		TxnInitTask(Map<String, String> fields, TxnInitListener listener) {
			this.fields = fields;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			listener.beforeInit();
		}

		@Override
		protected ExpressCheckoutResponse doInBackground(Void... voids) {
			ExpressCheckoutResponse response = null;
			try {
				boolean post = AbstractPayment.AUTH_USING_POST.equals(fields.get("authentication_method"));
				String query = NetUtils.generateQueryString(fields);
				URL url = new URL(Environment.getUrlString() + TXNS_ENDPOINT + (post ? "" : "?" + query));
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				try {
					connection.setRequestMethod(post ? "POST" : "GET");
					connection.setRequestProperty("Accept", "application/json");
					if (post) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					int code = connection.getResponseCode();
					JSONObject json = new JSONObject(read(code < 400 ? connection.getInputStream() : connection.getErrorStream()));
					response = new ExpressCheckoutResponse();
					response.paymentUrl = json.optString("payment_url", null);
					JSONObject params = json.optJSONObject("post_parameters");
					if (params != null) {
						response.postParameters = new HashMap<>();
						for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
							String key = keys.next();
							response.postParameters.put(key, params.getString(key));
						}
					}
					if (code >= 400 || response.paymentUrl == null)
						throw new IOException("Transaction not created (" + code + "): " + json.optString("error_message"));
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				error = e;
			}
			return response;
		}

		@Override
		protected void onPostExecute(ExpressCheckoutResponse response) {
			if (error != null)
				listener.initError(error, response);
			else
				listener.onTxnInitResponse(response);
		}

		private static String read(InputStream in) throws IOException {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		}
	}
}
