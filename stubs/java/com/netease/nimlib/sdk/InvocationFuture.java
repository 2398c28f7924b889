// Stand-in for the NetEase IM SDK: the pending result of a service call (in-process, see NIMClient).
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
