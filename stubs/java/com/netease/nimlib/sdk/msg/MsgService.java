// Stand-in for the NetEase IM SDK: sending, history, recent conversations and unread counts.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** Passed to setChattingAccount when no conversation is open. */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend);

    /** The messages of the anchor's conversation from toTime up to the anchor's time, newest first. */
    InvocationFuture<List<IMMessage>> queryMessageListExTime(IMMessage anchor, long toTime, QueryDirectionEnum direction, int limit);

    /** The messages of the anchor's conversation up to the anchor's time, newest first. */
    InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist);

    InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message);

    void setChattingAccount(String account, SessionTypeEnum sessionType);

    InvocationFuture<Void> downloadAttachment(IMMessage msg, boolean thumb);

    InvocationFuture<List<RecentContact>> queryRecentContacts();

    int getTotalUnreadCount();
}
