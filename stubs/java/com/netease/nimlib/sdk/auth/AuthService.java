// Stand-in for the NetEase IM SDK: login (for the app's IMUtils/IMApi); it sets NIMClient.getStatus().
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);
}
