// Stand-in for the NetEase IM SDK's entry point (NIMClient) and its IM service: a small working
// replacement that runs in process, with no network. It keeps, in memory, the logged-in account,
// every sent message, the teams with their members and join requests, and the system messages.
// History and recent conversations are read from that store. Results and events reach the app on
// the main thread, after the call that started them has returned. createTeam, dismissTeam and
// setBlack are the server side of the IM, for the stand-in of the app's server, which creates and
// dissolves groups and keeps the members' blacklists.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NIMClient {
    // Result codes
    static final int OK = 200;
    static final int WRONG_LOGIN = 302;
    static final int NO_TEAM = 803;
    static final int NO_RIGHT = 802;
    static final int NOT_MEMBER = 804;
    static final int FULL = 801;
    static final int PENDING = 808;
    static final int ALREADY_MEMBER = 809;
    static final int NO_REQUEST = 509;
    static final int NOT_LOGGED_IN = 1000;
    static final int IN_BLACKLIST = 7101;
    static final int MEMBER_LIMIT = 200;

    private static final Service SERVICE = new Service();
    private static String account;
    private static List<Runnable> held;

    public static <T> T getService(Class<T> service) {
        return service.cast(SERVICE);
    }

    public static synchronized StatusCode getStatus() {
        return account == null ? StatusCode.UNLOGIN : StatusCode.LOGINED;
    }

    private static synchronized String me() {
        return account == null ? "" : account;
    }

    /** Server side: the app's server has created group tid, owned by the account creator. */
    public static void createTeam(String tid, String name, String intro, String creator) {
        synchronized (SERVICE) {
            TeamRecord team = new TeamRecord(tid, name, intro, creator);
            team.members.put(creator, new Member(tid, creator, TeamMemberType.Owner));
            SERVICE.teams.put(tid, team);
        }
    }

    /** Server side: the app's server has put black on (or taken it off) account's blacklist. */
    public static void setBlack(String account, String black, boolean on) {
        synchronized (SERVICE) {
            if (on) {
                SERVICE.blacks.add(account + " " + black);
            } else {
                SERVICE.blacks.remove(account + " " + black);
            }
        }
    }

    /** Server side: the app's server has dissolved group tid. */
    public static void dismissTeam(String tid) {
        synchronized (SERVICE) {
            SERVICE.teams.remove(tid);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** For tests: from hold(true) the answers to calls wait, as a busy IM's come late; hold(false) hands them on. */
    public static synchronized void hold(boolean on) {
        if (held != null) {
            for (Runnable answer : held) {
                post(answer);
            }
        }
        held = on ? new ArrayList<Runnable>() : null;
    }

    /** The answer to a call goes to the main thread, unless answers are held. */
    static synchronized void answer(Runnable runnable) {
        if (held != null) {
            held.add(runnable);
        } else {
            post(runnable);
        }
    }

    static <T> InvocationFuture<T> done(T value) {
        return new Result<T>(OK, value);
    }

    static <T> InvocationFuture<T> failed(int code) {
        return new Result<T>(code, null);
    }

    /** A call already carried out: the callback is told its outcome on the main thread. */
    static class Result<T> implements InvocationFuture<T> {
        private final int code;
        private final T value;

        Result(int code, T value) {
            this.code = code;
            this.value = value;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            answer(new Runnable() {
                @Override
                public void run() {
                    if (code == OK) {
                        callback.onSuccess(value);
                    } else {
                        callback.onFailed(code);
                    }
                }
            });
        }
    }

    /** A message as stored: its sender, its conversation as the sender named it, and its state. */
    public static class Message implements IMMessage {
        private String from;
        private final String to;
        private final SessionTypeEnum sessionType;
        private final MsgTypeEnum msgType;
        private final String content;
        private final long time;
        private final MsgAttachment attachment;
        private Map<String, Object> remoteExtension;
        private boolean unread = true;
        private boolean remoteRead;

        public Message(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                       MsgAttachment attachment, long time) {
            this.from = me();
            this.to = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.content = content;
            this.attachment = attachment;
            this.time = time;
        }

        private boolean isOwn() {
            return from.equals(me());
        }

        /** The other account of a P2P conversation, or the team, as the logged-in account sees it. */
        @Override
        public String getSessionId() {
            return sessionType == SessionTypeEnum.P2P && !isOwn() ? from : to;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return isOwn() ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public String getFromAccount() {
            return from;
        }

        @Override
        public String getFromNick() {
            return from;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        /** Attachments are local files, so they are always there. */
        @Override
        public AttachStatusEnum getAttachStatus() {
            return AttachStatusEnum.transferred;
        }

        @Override
        public Map<String, Object> getRemoteExtension() {
            return remoteExtension;
        }

        @Override
        public void setRemoteExtension(Map<String, Object> remoteExtension) {
            this.remoteExtension = remoteExtension;
        }

        /** Whether the receiver has sent a read receipt that covers this message. */
        @Override
        public boolean isRemoteRead() {
            return remoteRead;
        }

        /** The receiver has seen this message. */
        @Override
        public void setMsgAck() {
            synchronized (SERVICE) {
                unread = false;
            }
        }
    }

    static class Contact implements RecentContact {
        private final String contactId;
        private Message last;
        private int unreadCount;

        Contact(String contactId) {
            this.contactId = contactId;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return last.getSessionType();
        }

        @Override
        public String getContent() {
            return last.getContent();
        }

        @Override
        public long getTime() {
            return last.getTime();
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }
    }

    static class TeamRecord implements Team {
        private final String id;
        private final String name;
        private String introduce;
        private final String creator;
        private final long createTime = System.currentTimeMillis();
        private VerifyTypeEnum verifyType = VerifyTypeEnum.Apply;
        private String extension;
        private boolean allMute;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Set<String> applicants = new HashSet<>();

        TeamRecord(String id, String name, String introduce, String creator) {
            this.id = id;
            this.name = name;
            this.introduce = introduce;
            this.creator = creator;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getIcon() {
            return null;
        }

        @Override
        public String getIntroduce() {
            return introduce;
        }

        @Override
        public String getCreator() {
            return creator;
        }

        @Override
        public int getMemberCount() {
            return members.size();
        }

        @Override
        public int getMemberLimit() {
            return MEMBER_LIMIT;
        }

        @Override
        public VerifyTypeEnum getVerifyType() {
            return verifyType;
        }

        @Override
        public long getCreateTime() {
            return createTime;
        }

        @Override
        public boolean isMyTeam() {
            return members.containsKey(me());
        }

        @Override
        public String getExtension() {
            return extension;
        }

        @Override
        public boolean isAllMute() {
            return allMute;
        }

        boolean canManage(String account) {
            Member member = members.get(account);
            return member != null && member.type != TeamMemberType.Normal;
        }
    }

    static class Member implements TeamMember {
        private final String tid;
        private final String account;
        private TeamMemberType type;
        private final long joinTime = System.currentTimeMillis();

        Member(String tid, String account, TeamMemberType type) {
            this.tid = tid;
            this.account = account;
            this.type = type;
        }

        @Override
        public String getTid() {
            return tid;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public TeamMemberType getType() {
            return type;
        }

        @Override
        public long getJoinTime() {
            return joinTime;
        }
    }

    static class Service implements AuthService, MsgService, MsgServiceObserve, SystemMessageService, TeamService {
        private final List<Message> messages = new ArrayList<>();
        private final Map<String, TeamRecord> teams = new LinkedHashMap<>();
        /** "account black": account has blocked black. */
        private final Set<String> blacks = new HashSet<>();
        private final List<SystemMessage> systemMessages = new ArrayList<>();
        private final Map<Long, String> systemMessageOwners = new HashMap<>();
        private final List<Observer<List<IMMessage>>> messageObservers = new ArrayList<>();
        private final List<Observer<List<MessageReceipt>>> receiptObservers = new ArrayList<>();
        private final List<Observer<List<RecentContact>>> contactObservers = new ArrayList<>();
        private long nextSystemMessageId = 1;

        // ---- login

        @Override
        public synchronized InvocationFuture<LoginInfo> login(LoginInfo info) {
            boolean valid = info.getAccount() != null && !info.getAccount().isEmpty()
                    && info.getToken() != null && !info.getToken().isEmpty();
            synchronized (NIMClient.class) {
                // a new login ends the session of the account before it, whether or not it succeeds
                account = valid ? info.getAccount() : null;
            }
            if (!valid) {
                return failed(WRONG_LOGIN);
            }
            return done(info);
        }

        // ---- messages

        /** Whether the logged-in account takes part in the message's conversation. */
        private boolean isVisible(Message message) {
            if (message.isOwn()) {
                return true;
            }
            if (message.sessionType == SessionTypeEnum.Team) {
                TeamRecord team = teams.get(message.to);
                return team != null && team.members.containsKey(me());
            }
            return message.to.equals(me());
        }

        @Override
        public synchronized InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
            if (getStatus() != StatusCode.LOGINED) {
                return failed(NOT_LOGGED_IN);
            }
            Message message = (Message) msg;
            message.from = me();
            if (message.sessionType == SessionTypeEnum.P2P && blacks.contains(message.to + " " + me())) {
                return failed(IN_BLACKLIST);
            }
            if (message.sessionType == SessionTypeEnum.Team) {
                TeamRecord team = teams.get(message.to);
                if (team == null) {
                    return failed(NO_TEAM);
                }
                if (!team.members.containsKey(me())) {
                    return failed(NOT_MEMBER);
                }
            }
            if (!messages.contains(message)) {
                messages.add(message);
            }
            List<RecentContact> changed = new ArrayList<>();
            changed.add(contact(message.getSessionId()));
            notifyAll(contactObservers, changed);
            return done(null);
        }

        /** Messages of one conversation, as the logged-in account sees it, newest first. */
        private List<IMMessage> history(IMMessage anchor, long toTime, int limit) {
            List<IMMessage> result = new ArrayList<>();
            for (int i = messages.size() - 1; i >= 0 && result.size() < limit; i--) {
                Message message = messages.get(i);
                if (isVisible(message) && message.sessionType == anchor.getSessionType()
                        && message.getSessionId().equals(anchor.getSessionId())
                        && message.time <= anchor.getTime() && message.time >= toTime) {
                    result.add(message);
                }
            }
            Collections.sort(result, new Comparator<IMMessage>() {
                @Override
                public int compare(IMMessage a, IMMessage b) {
                    return Long.compare(b.getTime(), a.getTime());
                }
            });
            return result;
        }

        @Override
        public synchronized InvocationFuture<List<IMMessage>> queryMessageListExTime(IMMessage anchor, long toTime,
                                                                                    QueryDirectionEnum direction, int limit) {
            return done(history(anchor, toTime, limit));
        }

        @Override
        public synchronized InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
            return done(history(anchor, 0, limit));
        }

        /** The logged-in account has read the conversation up to message: its sender sees it as read. */
        @Override
        public synchronized InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
            for (Message stored : messages) {
                if (isVisible(stored) && !stored.isOwn() && stored.sessionType == SessionTypeEnum.P2P
                        && stored.getSessionId().equals(sessionId) && stored.time <= message.getTime()) {
                    stored.remoteRead = true;
                    stored.unread = false;
                }
            }
            List<MessageReceipt> receipts = new ArrayList<>();
            receipts.add(new MessageReceipt(sessionId, message.getTime()));
            notifyAll(receiptObservers, receipts);
            return done(null);
        }

        /** While a conversation is open, its messages count as read. */
        @Override
        public synchronized void setChattingAccount(String account, SessionTypeEnum sessionType) {
            boolean changed = false;
            for (Message message : messages) {
                if (isVisible(message) && !message.isOwn() && message.unread
                        && message.getSessionId().equals(account)) {
                    message.unread = false;
                    changed = true;
                }
            }
            if (changed) {
                List<RecentContact> contacts = new ArrayList<>();
                contacts.add(contact(account));
                notifyAll(contactObservers, contacts);
            }
        }

        @Override
        public synchronized InvocationFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
            return done(null);
        }

        /** The conversations of the logged-in account, the latest first. */
        private List<Contact> contacts() {
            Map<String, Contact> contacts = new LinkedHashMap<>();
            for (Message message : messages) {
                if (!isVisible(message)) {
                    continue;
                }
                Contact contact = contacts.get(message.getSessionId());
                if (contact == null) {
                    contact = new Contact(message.getSessionId());
                    contacts.put(contact.contactId, contact);
                }
                if (contact.last == null || message.time >= contact.last.time) {
                    contact.last = message;
                }
                if (!message.isOwn() && message.unread) {
                    contact.unreadCount++;
                }
            }
            List<Contact> result = new ArrayList<>(contacts.values());
            Collections.sort(result, new Comparator<Contact>() {
                @Override
                public int compare(Contact a, Contact b) {
                    return Long.compare(b.getTime(), a.getTime());
                }
            });
            return result;
        }

        private Contact contact(String contactId) {
            for (Contact contact : contacts()) {
                if (contact.contactId.equals(contactId)) {
                    return contact;
                }
            }
            return null;
        }

        @Override
        public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
            return done((List<RecentContact>) new ArrayList<RecentContact>(contacts()));
        }

        @Override
        public synchronized int getTotalUnreadCount() {
            int count = 0;
            for (Contact contact : contacts()) {
                count += contact.unreadCount;
            }
            return count;
        }

        // ---- observers

        private static <T> void register(List<Observer<T>> observers, Observer<T> observer, boolean register) {
            if (register) {
                if (!observers.contains(observer)) {
                    observers.add(observer);
                }
            } else {
                observers.remove(observer);
            }
        }

        private static <T> void notifyAll(List<Observer<List<T>>> observers, final List<T> event) {
            for (final Observer<List<T>> observer : new ArrayList<>(observers)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onEvent(new ArrayList<>(event));
                    }
                });
            }
        }

        @Override
        public synchronized void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            register(messageObservers, observer, register);
        }

        @Override
        public synchronized void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
            register(receiptObservers, observer, register);
        }

        @Override
        public synchronized void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            register(contactObservers, observer, register);
        }

        // ---- system messages

        private List<SystemMessage> mySystemMessages() {
            List<SystemMessage> result = new ArrayList<>();
            for (SystemMessage message : systemMessages) {
                if (me().equals(systemMessageOwners.get(message.getMessageId()))) {
                    result.add(message);
                }
            }
            return result;
        }

        private SystemMessage systemMessage(long messageId) {
            for (SystemMessage message : systemMessages) {
                if (message.getMessageId() == messageId) {
                    return message;
                }
            }
            return null;
        }

        @Override
        public synchronized InvocationFuture<List<SystemMessage>> querySystemMessages(int offset, int limit) {
            List<SystemMessage> mine = mySystemMessages();
            Collections.reverse(mine);
            List<SystemMessage> result = new ArrayList<>();
            for (int i = offset; i < mine.size() && result.size() < limit; i++) {
                result.add(mine.get(i));
            }
            return done(result);
        }

        @Override
        public synchronized void setSystemMessageStatus(long messageId, SystemMessageStatus status) {
            SystemMessage message = systemMessage(messageId);
            if (message != null) {
                message.setStatus(status);
            }
        }

        @Override
        public synchronized InvocationFuture<Void> setSystemMessageRead(long messageId) {
            SystemMessage message = systemMessage(messageId);
            if (message != null) {
                message.setUnread(false);
            }
            return done(null);
        }

        @Override
        public synchronized void clearSystemMessages() {
            systemMessages.removeAll(mySystemMessages());
        }

        @Override
        public synchronized int querySystemMessageUnreadCountBlock() {
            int count = 0;
            for (SystemMessage message : mySystemMessages()) {
                if (message.isUnread()) {
                    count++;
                }
            }
            return count;
        }

        // ---- teams

        @Override
        public synchronized InvocationFuture<Team> queryTeam(String teamId) {
            TeamRecord team = teams.get(teamId);
            return team == null ? NIMClient.<Team>failed(NO_TEAM) : NIMClient.<Team>done(team);
        }

        @Override
        public synchronized InvocationFuture<List<Team>> queryTeamList() {
            List<Team> result = new ArrayList<>();
            for (TeamRecord team : teams.values()) {
                if (team.isMyTeam()) {
                    result.add(team);
                }
            }
            return done(result);
        }

        @Override
        public synchronized InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
            TeamRecord team = teams.get(teamId);
            if (team == null) {
                return failed(NO_TEAM);
            }
            return done((List<TeamMember>) new ArrayList<TeamMember>(team.members.values()));
        }

        /** 0 when the logged-in account may change team teamId, else the code of the failure. */
        private int check(String teamId, boolean manage) {
            if (getStatus() != StatusCode.LOGINED) {
                return NOT_LOGGED_IN;
            }
            TeamRecord team = teams.get(teamId);
            if (team == null) {
                return NO_TEAM;
            }
            if (manage && !team.canManage(me())) {
                return NO_RIGHT;
            }
            return 0;
        }

        private int join(TeamRecord team, String account) {
            if (team.members.containsKey(account)) {
                return ALREADY_MEMBER;
            }
            if (team.members.size() >= MEMBER_LIMIT) {
                return FULL;
            }
            team.applicants.remove(account);
            team.members.put(account, new Member(team.id, account, TeamMemberType.Normal));
            return 0;
        }

        /** A free team is joined at once; otherwise its owner and managers get the request. */
        @Override
        public synchronized InvocationFuture<Team> applyJoinTeam(String teamId, String postscript) {
            int code = check(teamId, false);
            if (code != 0) {
                return failed(code);
            }
            TeamRecord team = teams.get(teamId);
            if (team.verifyType == VerifyTypeEnum.Free) {
                code = join(team, me());
                return code == 0 ? NIMClient.<Team>done(team) : NIMClient.<Team>failed(code);
            }
            if (team.members.containsKey(me())) {
                return failed(ALREADY_MEMBER);
            }
            if (!team.applicants.add(me())) {
                return failed(PENDING);
            }
            for (Member member : team.members.values()) {
                if (member.type != TeamMemberType.Normal) {
                    SystemMessage message = new SystemMessage(nextSystemMessageId++, SystemMessageType.ApplyJoinTeam,
                            teamId, me(), postscript);
                    systemMessages.add(message);
                    systemMessageOwners.put(message.getMessageId(), member.account);
                }
            }
            return done((Team) team);
        }

        @Override
        public synchronized InvocationFuture<Void> passApply(String teamId, String account) {
            int code = check(teamId, true);
            TeamRecord team = teams.get(teamId);
            if (code == 0 && !team.members.containsKey(account) && !team.applicants.contains(account)) {
                code = NO_REQUEST;
            }
            if (code == 0) {
                code = join(team, account);
            }
            return code == 0 ? NIMClient.<Void>done(null) : NIMClient.<Void>failed(code);
        }

        @Override
        public synchronized InvocationFuture<Void> rejectApply(String teamId, String account, String reason) {
            int code = check(teamId, true);
            if (code == 0 && teams.get(teamId).members.containsKey(account)) {
                code = ALREADY_MEMBER;
            }
            if (code != 0) {
                return failed(code);
            }
            teams.get(teamId).applicants.remove(account);
            return done(null);
        }

        @Override
        public synchronized InvocationFuture<Void> acceptInvite(String teamId, String inviter) {
            int code = check(teamId, false);
            if (code == 0 && !teams.get(teamId).canManage(inviter)) {
                code = NO_REQUEST;
            }
            if (code == 0) {
                code = join(teams.get(teamId), me());
            }
            return code == 0 ? NIMClient.<Void>done(null) : NIMClient.<Void>failed(code);
        }

        @Override
        public synchronized InvocationFuture<Void> declineInvite(String teamId, String inviter, String reason) {
            int code = check(teamId, false);
            return code == 0 ? NIMClient.<Void>done(null) : NIMClient.<Void>failed(code);
        }

        @Override
        public synchronized InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields) {
            int code = check(teamId, true);
            if (code != 0) {
                return failed(code);
            }
            TeamRecord team = teams.get(teamId);
            for (Map.Entry<TeamFieldEnum, Serializable> field : fields.entrySet()) {
                switch (field.getKey()) {
                    case VerifyType:
                        team.verifyType = (VerifyTypeEnum) field.getValue();
                        break;
                    case Extension:
                        team.extension = (String) field.getValue();
                        break;
                    case Introduce:
                        team.introduce = (String) field.getValue();
                        break;
                    default:
                        break;
                }
            }
            return done(null);
        }

        @Override
        public synchronized InvocationFuture<Void> muteAllTeamMember(String teamId, boolean mute) {
            int code = check(teamId, true);
            if (code != 0) {
                return failed(code);
            }
            teams.get(teamId).allMute = mute;
            return done(null);
        }

        @Override
        public synchronized InvocationFuture<Void> quitTeam(String teamId) {
            int code = check(teamId, false);
            if (code == 0 && teams.get(teamId).members.remove(me()) == null) {
                code = NOT_MEMBER;
            }
            return code == 0 ? NIMClient.<Void>done(null) : NIMClient.<Void>failed(code);
        }

        @Override
        public synchronized InvocationFuture<Void> removeMember(String teamId, String account) {
            int code = check(teamId, true);
            if (code == 0 && teams.get(teamId).members.remove(account) == null) {
                code = NOT_MEMBER;
            }
            return code == 0 ? NIMClient.<Void>done(null) : NIMClient.<Void>failed(code);
        }

        private InvocationFuture<List<TeamMember>> setType(String teamId, List<String> accounts, TeamMemberType type) {
            int code = check(teamId, true);
            if (code != 0) {
                return failed(code);
            }
            TeamRecord team = teams.get(teamId);
            List<TeamMember> changed = new ArrayList<>();
            for (String account : accounts) {
                Member member = team.members.get(account);
                if (member == null) {
                    return failed(NOT_MEMBER);
                }
                changed.add(member);
            }
            for (TeamMember member : changed) {
                ((Member) member).type = type;
            }
            return done(changed);
        }

        @Override
        public synchronized InvocationFuture<List<TeamMember>> addManagers(String teamId, List<String> accounts) {
            return setType(teamId, accounts, TeamMemberType.Manager);
        }

        @Override
        public synchronized InvocationFuture<List<TeamMember>> removeManagers(String teamId, List<String> accounts) {
            return setType(teamId, accounts, TeamMemberType.Normal);
        }
    }
}
