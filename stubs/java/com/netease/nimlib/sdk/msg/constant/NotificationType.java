// Stand-in for the NetEase IM SDK: the kind of a team notice.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    DismissTeam, LeaveTeam, AcceptInvite, UpdateTeam, PassTeamApply, KickMember, AddTeamManager, RemoveTeamManager
}
