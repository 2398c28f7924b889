// Stand-in for the NetEase IM SDK: how a team is joined.
package com.netease.nimlib.sdk.team.constant;

public enum VerifyTypeEnum {
    Free, Apply
}
