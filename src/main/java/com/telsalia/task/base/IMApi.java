package com.telsalia.task.base;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * The older name of IMUtils.login.
 */
public class IMApi {

    public static void login(String account, String token, RequestCallback<LoginInfo> callback) {
        IMUtils.login(account, token, callback);
    }
}
