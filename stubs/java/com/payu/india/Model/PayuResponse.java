// Stand-in for PayU's PayuResponse: the answer of a PayU web-service call.
package com.payu.india.Model;

import java.util.ArrayList;

public class PayuResponse {

    private final PostData status;
    private final ArrayList<StoredCard> storedCards;

    public PayuResponse(PostData status, ArrayList<StoredCard> storedCards) {
        this.status = status;
        this.storedCards = storedCards;
    }

    /** The stored cards. */
    public ArrayList<StoredCard> a() {
        return storedCards;
    }

    /** The response status. */
    public PostData d() {
        return status;
    }

    /** Whether there are stored cards. */
    public boolean e() {
        return !storedCards.isEmpty();
    }

    /** Whether a response is there. */
    public boolean l() {
        return status != null;
    }
}
