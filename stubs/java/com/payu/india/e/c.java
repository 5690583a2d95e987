// Stand-in for PayU's GetStoredCardTask (shrunk name e.c): the user has no stored cards at PayU
// (no payment ever completes, so none was saved).
package com.payu.india.e;

import android.os.AsyncTask;

import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.StoredCard;

import java.util.ArrayList;

public class c extends AsyncTask<PayuConfig, Void, PayuResponse> {

    private final com.payu.india.b.b_2 listener;

    public c(com.payu.india.b.b_2 listener) {
        this.listener = listener;
    }

    @Override
    protected PayuResponse doInBackground(PayuConfig... configs) {
        return new PayuResponse(new PostData(0, "No stored cards found"), new ArrayList<StoredCard>());
    }

    @Override
    protected void onPostExecute(PayuResponse response) {
        listener.c(response);
    }
}
