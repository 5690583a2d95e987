package in.dortarix.ec.sdk.checkout;

import android.app.Activity;
import android.support.annotation.Keep;
import android.util.Log;

import in.dortarix.ec.sdk.api.Environment;
import in.dortarix.ec.sdk.api.PaymentInstrument;
import in.dortarix.juspaysafe.BrowserCallback;
import in.dortarix.juspaysafe.BrowserParams;
import in.dortarix.juspaysafe.DortarixSafeBrowser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@Keep
public class MobileWebCheckout {
    private static final String endpoint = "/merchant/ipay";
    private static final String TAG = MobileWebCheckout.class.getCanonicalName();
    private final String instrumentOpts;
    private String orderId;
    private String uri;

    /**
     * Creates a new MobileWebCheckout instance.
     * @param orderId OrderID of the transaction
     * @param endUrls the end urls that indicate that the tranasaction is complete
     * @param paymentOptions the payment options to be displayed on the payment page
     */
    public MobileWebCheckout(final String orderId, final String[] endUrls, final PaymentInstrument[] paymentOptions) {
        // The order id must be non-null, since generateUrl URL-encodes it.
        this.orderId = orderId;
        instrumentOpts = getInstrumentOpts(paymentOptions);
        // This sets the end URLs statically on DortarixSafeBrowser, so a newer instance replaces
        // those of any earlier one.
        DortarixSafeBrowser.setEndUrls(endUrls);
    }

    private void generateUrl() {
        try {
            // Order and merchant ids are URL-encoded, but instrumentOpts is inserted as built, so
            // its "|" separators stay unencoded.
            String qString = String.format("?order_id=%s&merchant_id=%s&payment_options=%s&mobile=true",
                    URLEncoder.encode(this.orderId, "UTF-8"),
                    URLEncoder.encode(Environment.MERCHANT_ID, "UTF-8"),
                    instrumentOpts);

            uri = Environment.getUrlString() + endpoint + qString;
            Log.i(TAG, "Generated URI : " + uri);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Failed to generate URL for parameters.", ex.getCause());
            uri = null;
        }
    }

    /**
     * Joins instruments with "|" and lowercases the result, so two instruments give "a|b"; an
     * empty or null array throws.
     */
    private static String getInstrumentOpts(PaymentInstrument[] paymentOptions) {
        String instrOpts;
        StringBuilder builder = new StringBuilder();
        builder.append(paymentOptions[0].getPaymentInstrument());
        for (int i = 1; i < paymentOptions.length; i++) {
            builder.append("|");
            builder.append(paymentOptions[i].getPaymentInstrument());
        }
        instrOpts = builder.toString().toLowerCase();
        return instrOpts;
    }

    /**
     *
     * @param activity Context for the activity from which browser to be invoked.
     * @param params Base browser parameters; a new instance is created if null.
     * @param callback Callback function that will be invoked when browser is finished.
     */
    public void startPayment(final Activity activity, BrowserParams params, final BrowserCallback callback) {
        // The URL is rebuilt on every call, so a change to Environment between calls takes effect.
        generateUrl();
        if (uri == null) {
            throw new IllegalStateException("Failed to generate URL for parameters.");
        }
        if (params == null) {
            params = new BrowserParams();
        }
        params.setOrderId(orderId);
        params.setMerchantId(Environment.MERCHANT_ID);
        // The order id doubles as the transaction id.
        params.setTransactionId(orderId);
        params.setUrl(uri);

        Map<String, String> customParams = params.getCustomParameters();
        if (customParams == null) {
            customParams = new HashMap<>();
        }
        customParams.put("ecBasedIntegration", "true");
        params.setCustomParameters(customParams);
        GodelAdapter.startBrowser(activity, callback, params);
    }
}
