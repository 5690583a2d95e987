// Stand-in for the payment vendor's secure browser SDK (in.dortarix.juspaysafe, not on any registry):
// how the browser reports the end of a session. The stand-in browser never completes a payment.
package in.dortarix.juspaysafe;

import org.json.JSONObject;

public interface BrowserCallback {
    /**
     * Called on the main thread when the session ends without the payment completing.
     *
     * @param data the payment page's answer, or null when the page could not be opened
     */
    void onTransactionAborted(JSONObject data);
}
