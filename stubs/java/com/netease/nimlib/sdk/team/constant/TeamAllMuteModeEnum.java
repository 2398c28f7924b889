// Stand-in for the NetEase IM SDK: whether a team is muted as a whole.
package com.netease.nimlib.sdk.team.constant;

public enum TeamAllMuteModeEnum {
    Cancel
}
