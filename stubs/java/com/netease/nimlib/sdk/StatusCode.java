// Stand-in for the NetEase IM SDK: the login status that NIMClient.getStatus() reports.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED
}
