// Stand-in for Tencent GDT's ad error (ad service, not rebuilt).
package com.qq.e.o.ads.v2.error;

public class AdError {
    private final int code;
    private final String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMsg() {
        return msg;
    }
}
