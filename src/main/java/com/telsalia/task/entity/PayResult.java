package com.telsalia.task.entity;

import java.util.Map;

/**
 * The result map of an Alipay payment: resultStatus ("9000" = paid) and memo.
 */
public class PayResult {

    private String resultStatus;
    private String memo;

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            memo = rawResult.get("memo");
        }
    }
}
