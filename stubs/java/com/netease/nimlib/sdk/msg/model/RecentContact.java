// Stand-in for the NetEase IM SDK: a conversation in the recent list, with its last message and unread count.
package com.netease.nimlib.sdk.msg.model;

public interface RecentContact {
    String getContactId();

    String getContent();

    long getTime();

    int getUnreadCount();
}
