// Stand-in for PayU's PostData: a status code (0 = OK) and a result text.
package com.payu.india.Model;

public class PostData {

    private int code;
    private String result = "";

    public PostData() {
    }

    public PostData(int code, String result) {
        this.code = code;
        this.result = result;
    }

    /** The result: post data, or the error message. */
    public String a() {
        return result;
    }

    /** The status code, 0 when OK. */
    public int b() {
        return code;
    }
}
