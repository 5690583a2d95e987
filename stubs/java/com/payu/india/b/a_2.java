// Stand-in for PayU's delete-card listener (shrunk name b.a_2).
package com.payu.india.b;

import com.payu.india.Model.PayuResponse;

public interface a_2 {

    void b(PayuResponse response);
}
