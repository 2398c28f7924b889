// Stand-in for the NetEase IM SDK: the logged-in account's system messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.List;

public interface SystemMessageService {
    InvocationFuture<List<SystemMessage>> querySystemMessages(int offset, int limit);

    void setSystemMessageStatus(long messageId, SystemMessageStatus status);

    InvocationFuture<Void> setSystemMessageRead(long messageId);

    void clearSystemMessages();

    int querySystemMessageUnreadCountBlock();
}
