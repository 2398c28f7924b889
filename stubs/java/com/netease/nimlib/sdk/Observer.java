// Stand-in for the NetEase IM SDK: an event observer registered with MsgServiceObserve.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
