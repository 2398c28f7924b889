package com.sydedex.sdk.config;

import org.json.JSONObject;

/**
 * getAdInfo 的应答
 */
public class ParsedResult {
    private final JSONObject result;

    public ParsedResult(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
