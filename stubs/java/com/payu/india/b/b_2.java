// Stand-in for PayU's stored-cards listener (shrunk name b.b_2).
package com.payu.india.b;

import com.payu.india.Model.PayuResponse;

public interface b_2 {

    void c(PayuResponse response);
}
