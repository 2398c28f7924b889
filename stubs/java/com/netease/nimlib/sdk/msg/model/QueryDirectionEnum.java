// Stand-in for the NetEase IM SDK: the direction of a history query from its anchor.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD
}
