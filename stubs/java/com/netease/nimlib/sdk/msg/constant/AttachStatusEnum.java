// Stand-in for the NetEase IM SDK: the transfer state of an attachment.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    transferred
}
