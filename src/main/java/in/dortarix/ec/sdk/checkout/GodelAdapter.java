package in.dortarix.ec.sdk.checkout;

import android.app.Activity;
import android.util.Log;

import in.dortarix.ec.sdk.api.Environment;
import in.dortarix.ec.sdk.api.ExpressCheckoutService;
import in.dortarix.ec.sdk.api.core.AbstractPayment;
import in.dortarix.ec.sdk.exceptions.DortarixMissingFieldException;
import in.dortarix.ec.sdk.netutils.NetUtils;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.juspaysafe.BrowserCallback;
import in.dortarix.juspaysafe.BrowserParams;
import in.dortarix.juspaysafe.DortarixSafeBrowser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that fill BrowserParams for an express checkout flow and open the browser;
 * nothing is kept between calls.
 */
public class GodelAdapter {

    private static final String TAG = "GodelAdapter";
    /**
     * Generates a BrowserParams object configured to work with the express checkout api
     *
     * @param baseBrowserParams The base browser parameters. Should not be NULL. Will be modified and returned
     *
     * @return The modified browser parameters
     */
    public static BrowserParams generateBasicBrowserParams(BrowserParams baseBrowserParams, AbstractPayment paymentInfo, ExpressCheckoutService.ExpressCheckoutResponse expressCheckoutResponse) throws IOException {
        // Delegates with the response's payment URL and post parameters; a null response throws
        // NullPointerException here.
        return GodelAdapter.generateBasicBrowserParams(baseBrowserParams, paymentInfo, expressCheckoutResponse.paymentUrl, expressCheckoutResponse.postParameters);
    }

    /**
     * Generates a BrowserParams object configured to work with the express checkout api
     *
     * @param baseBrowserParams The base browser parameters. Should not be NULL. Will be modified and returned
     * @param startUrl If you don't have an ExpressCheckout Object and just want to configure the browser with specific params, you can pass them the url and post params in here separately
     * @param postParams If you don't have an ExpressCheckout Object and just want to configure the browser with specific params, you can pass them the url and post params in here separately
     *
     * @return The modified browser parameters
     */
    public static BrowserParams generateBasicBrowserParams(BrowserParams baseBrowserParams, AbstractPayment paymentInfo, String startUrl, Map<String, String> postParams) throws IOException {
        baseBrowserParams.setUrl(startUrl);
        baseBrowserParams.setOrderId(paymentInfo.getOrderId());
        // The client id is always the merchant id with "_android" appended, so it changes whenever
        // MERCHANT_ID does.
        baseBrowserParams.setClientId(Environment.MERCHANT_ID + "_android");
        baseBrowserParams.setMerchantId(Environment.MERCHANT_ID);

        // Custom parameters already set by the caller are kept; only the ecBasedIntegration key is
        // added or overwritten.
        Map<String, String> params = baseBrowserParams.getCustomParameters();
        if(params == null) {
            params = new HashMap<String, String>();
        }
        params.put("ecBasedIntegration", "true");
        baseBrowserParams.setCustomParameters(params);

        // With null post params any post data already on baseBrowserParams is left as it was.
        if(postParams != null){
            baseBrowserParams.setPostData(NetUtils.generateQueryString(postParams));
        }

        return baseBrowserParams;
    }

    /**
     * Kick-starts the browser with the given parameters.
     * Throws DortarixMissingFieldException if no end urls have been set on DortarixSafeBrowser.
     */
    public static void startBrowser(Activity context, BrowserCallback callback, BrowserParams init) {
        // End URLs must be set first, because the browser relies on them to know the transaction
        // has finished; MobileWebCheckout sets them in its constructor.
        if(DortarixSafeBrowser.endUrlRegexes == null) {
            throw new DortarixMissingFieldException("endUrls");
        }
        // The connection is opened before the browser starts.
        DortarixBrowserFragment.openDortarixConnection(context);
        DortarixSafeBrowser.start(context, init, callback);
        Log.d(TAG, "Express Checkout Build Version: [a74bd53]");
    }
}
