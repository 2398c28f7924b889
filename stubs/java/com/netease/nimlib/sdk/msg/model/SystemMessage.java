// Stand-in for the NetEase IM SDK: a system message, such as a request to join a team.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

public class SystemMessage {
    private final long messageId;
    private final SystemMessageType type;
    private final String targetId;
    private final String fromAccount;
    private final String content;
    private final long time;
    private boolean unread = true;
    private SystemMessageStatus status = SystemMessageStatus.init;

    public SystemMessage(long messageId, SystemMessageType type, String targetId, String fromAccount, String content) {
        this.messageId = messageId;
        this.type = type;
        this.targetId = targetId;
        this.fromAccount = fromAccount;
        this.content = content;
        this.time = System.currentTimeMillis();
    }

    public long getMessageId() {
        return messageId;
    }

    public SystemMessageType getType() {
        return type;
    }

    /** The team the message is about. */
    public String getTargetId() {
        return targetId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public SystemMessageStatus getStatus() {
        return status;
    }

    public void setStatus(SystemMessageStatus status) {
        this.status = status;
    }
}
