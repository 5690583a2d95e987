// Stand-in for PayU's GetPaymentRelatedDetailsTask (shrunk name e.b_2): the user has no stored
// cards at PayU (no payment ever completes, so none was saved).
package com.payu.india.e;

import android.os.AsyncTask;

import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.StoredCard;

import java.util.ArrayList;

public class b_2 extends AsyncTask<PayuConfig, Void, PayuResponse> {

    private final com.payu.india.b.d listener;

    public b_2(com.payu.india.b.d listener) {
        this.listener = listener;
    }

    @Override
    protected PayuResponse doInBackground(PayuConfig... configs) {
        return new PayuResponse(new PostData(0, "Payment related details"), new ArrayList<StoredCard>());
    }

    @Override
    protected void onPostExecute(PayuResponse response) {
        listener.a(response);
    }
}
