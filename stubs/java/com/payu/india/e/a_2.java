// Stand-in for PayU's DeleteCardTask (shrunk name e.a_2): PayU holds no card here (no payment ever
// completes, so none was saved), so the card to delete is not found.
package com.payu.india.e;

import android.os.AsyncTask;

import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.StoredCard;

import java.util.ArrayList;

public class a_2 extends AsyncTask<PayuConfig, Void, PayuResponse> {

    private final com.payu.india.b.a_2 listener;

    public a_2(com.payu.india.b.a_2 listener) {
        this.listener = listener;
    }

    @Override
    protected PayuResponse doInBackground(PayuConfig... configs) {
        return new PayuResponse(new PostData(5, "Card not found"), new ArrayList<StoredCard>());
    }

    @Override
    protected void onPostExecute(PayuResponse response) {
        listener.b(response);
    }
}
