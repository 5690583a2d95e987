package com.lorlarel.planhound;

import java.io.Serializable;

/**
 * The pack the user chose on the rate-card or best-plans screens, returned to the caller under the
 * result extra "pack" (request 200): the number and operator it is for and what the recharge form
 * fills in from it.
 */
public class PackInfo implements Serializable {

    public String mobileNumber = "";
    public String operatorName = "";
    public String operatorCode = "";
    public String operatorImage = "";
    /** prepaid or postpaid, as the "conntype" preference holds it. */
    public String connectionType = "prepaid";
    /** The recharge type of the form (mobile, datacard, ...). */
    public String type = "mobile";
    public String amount = "";
    public String amountLabel = "";
    /** R for a normal recharge, S for a special (pack) one. */
    public String amountType = "R";
    public String packId = "";
}
