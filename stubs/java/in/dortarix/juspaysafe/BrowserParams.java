// Stand-in for the payment vendor's secure browser SDK (in.dortarix.juspaysafe, not on any registry):
// the parameters a browser session starts with. Only the members the checkout library and the
// stand-in browser use.
package in.dortarix.juspaysafe;

import java.util.Map;

public class BrowserParams {
    private String url;
    private String postData;
    private String orderId;
    private String clientId;
    private String merchantId;
    private String transactionId;
    private Map<String, String> customParameters;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPostData() { return postData; }
    public void setPostData(String postData) { this.postData = postData; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public Map<String, String> getCustomParameters() { return customParameters; }
    public void setCustomParameters(Map<String, String> customParameters) { this.customParameters = customParameters; }
}
