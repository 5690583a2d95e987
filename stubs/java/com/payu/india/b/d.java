// Stand-in for PayU's payment-related-details listener (shrunk name b.d).
package com.payu.india.b;

import com.payu.india.Model.PayuResponse;

public interface d {

    void a(PayuResponse response);
}
