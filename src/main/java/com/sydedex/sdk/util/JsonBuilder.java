package com.sydedex.sdk.util;

import org.json.JSONObject;

/**
 * 按放入顺序生成 JSON 文本（签名用）
 */
public class JsonBuilder extends JSONObject {
}
