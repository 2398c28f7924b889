/*
 * Turns posted messages back into HttpCallback calls on the given Looper's thread; the what field
 * picks the call and obj carries its payload.
 */
package com.sydedex.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CallbackHandler extends Handler {
	public final static int ON_HEADERS = 0;
	public final static int ON_START = 1;
	public final static int ON_FINISH = 2;
	public final static int ON_SUCCESS = 3;
	public final static int ON_FAILURE = 4;

	HttpCallback callback = null;

	public CallbackHandler(Looper looper, HttpCallback callback) {
		super(looper);
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message message) {
		// Each payload is cast by its code, so ON_HEADERS must carry a ResponseInfo, ON_SUCCESS a
		// byte array and ON_FAILURE a String; other codes are ignored.
		switch (message.what) {
		case ON_HEADERS:
			callback.onHeaders((ResponseInfo) message.obj);
			break;
		case ON_START:
			callback.onStart();
			break;
		case ON_SUCCESS:
			callback.onSuccess((byte[]) message.obj);
			break;
		case ON_FAILURE:
			callback.onFailure((String) message.obj);
			break;
		case ON_FINISH:
			callback.onFinish();
			break;
		default:
			break;
		}
	}
}
