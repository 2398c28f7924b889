/*
 * Receives the status codes and progress values sent by StatusDispatcher.
 */
package com.sydedex.sdk.callback;

public interface StatusListener {
    void onStatus(int code);

    void onProgress(float number);
}
