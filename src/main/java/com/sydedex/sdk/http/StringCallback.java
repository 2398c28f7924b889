/*
 * Decodes the body with the chosen charset, utf-8 by default, and passes the text to onResponse;
 * an unsupported charset name calls onFailure instead, and onFinish still follows.
 */
package com.sydedex.sdk.http;

import java.io.UnsupportedEncodingException;

public abstract class StringCallback extends HttpCallback {
	private String charset = null;

	public StringCallback() {
		this("utf-8");
	}

	public StringCallback(String charset) {
		this.charset = charset;
	}

	@Override
	public void onSuccess(byte[] data) {
		try {
			onResponse(new String(data, charset));
		} catch (UnsupportedEncodingException e) {
			onFailure(e.toString());
		}
	}

	public abstract void onResponse(String responseText);
}
