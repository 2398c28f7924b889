package com.sydedex.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 getAdInfo 的应答：{"result": {"url": ...}}
 */
public class ResponseParser {

    public static class Link {
        public String url;
    }

    public static ParsedResult parse(String text) {
        try {
            return new ParsedResult(new JSONObject(text).optJSONObject("result"));
        } catch (JSONException e) {
            return new ParsedResult(null);
        }
    }

    public static Link extractUrl(JSONObject result) {
        Link link = new Link();
        link.url = result == null ? null : result.optString("url", null);
        return link;
    }
}
