// Stand-in for PayU's SDK details (shrunk name Extras.a_2): the SDK's version name.
package com.payu.india.Extras;

public class a_2 {

    /** The version name: this is the stand-in. */
    public String a() {
        return "stand-in";
    }
}
