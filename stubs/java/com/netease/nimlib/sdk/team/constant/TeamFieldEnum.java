// Stand-in for the NetEase IM SDK: the team fields that updateTeamFields changes.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    AllMute, Extension, Introduce, VerifyType
}
