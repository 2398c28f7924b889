package com.telsalia.task.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The members' own part of the site: profile edits (Alipay account, real name), private messages
 * (read and sent), the chat account (IM token, who may chat, blacklists) and the chat groups, which
 * the IM stand-in creates. A member's chat account is "nb" followed by their uid.
 */
class AccountArea implements BackendServer.Area {

    private final BackendServer site;
    /** The members' WeChat accounts: unionid to uid. */
    private final Map<String, String> weChats = new HashMap<>();
    /** Each member's blacklist: the uids they have blocked. */
    private final Map<String, Set<String>> blacks = new HashMap<>();
    /** The chat groups as GroupData reads them, oldest first. */
    private final List<JSONObject> groups = new ArrayList<>();

    AccountArea(BackendServer site) {
        this.site = site;
    }

    @Override
    public Object route(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if ("sendpm".equals(p.get("module"))) return sendPm(call);
        if ("jzsjiale_easysms:api".equals(p.get("id"))) return sms(call);
        if ("mypm".equals(p.get("module")) && "view".equals(p.get("subop")) || "space".equals(p.get("mod")) && "pm".equals(p.get("do"))) return pmView(call);
        switch (p.get("id") + "&" + p.get("ac")) {
            case "yz_user:user&profile":
                return alipay(call);
            case "yz_user:user&bind":
                return weChatBind(call);
            case "yz_user:user&nopass":
                return weChatLogin(call);
            case "yz_api:card&null":
                return card(call);
            case "yz_base:apiim&token":
                return imToken(call);
            case "yz_base:apiim&allow":
                return imAllow(call);
            case "yz_base:apiim&black":
                return imBlack(call);
            case "yz_base:apigroup&rule":
                return groupRule(call);
            case "yz_base:apigroup&create":
                return groupCreate(call);
            case "yz_base:apigroup&list":
                return new JSONArray(new ArrayList<Object>(groups));
            case "yz_base:apigroup&search":
                JSONArray found = new JSONArray();
                for (JSONObject group : groups) {
                    String text = String.valueOf(p.get("text"));
                    if (group.getString("title").contains(text) || group.getString("fid").equals(text)) found.add(group);
                }
                return found;
            case "yz_base:apigroup&info":
                for (JSONObject group : groups) {
                    if (group.getString("fid").equals(p.get("fid"))) {
                        group.put("title", p.get("title"));
                        group.put("intro", p.get("intro"));
                        group.put("member", p.get("member"));
                    }
                }
                return entity("success", "");
        }
        return null;
    }

    private static JSONObject entity(String val, String str) {
        JSONObject answer = new JSONObject();
        answer.put("messageval", val);
        answer.put("messagestr", str);
        return answer;
    }

    private static String plainUid(String account) {
        return account != null && account.startsWith("nb") ? account.substring(2) : account;
    }

    private JSONObject refused(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return BackendServer.message("login", "请先登录");
        if (!call.session.formhash.equals(call.params.get("formhash"))) return BackendServer.message("error", "表单验证串不符");
        return null;
    }

    /** The Alipay account that withdrawals go to; a member with a verified real name keeps that name. */
    private JSONObject alipay(BackendServer.Call call) {
        JSONObject refused = refused(call);
        if (refused != null) return refused;
        String realname = call.params.get("realname"), alipay = call.params.get("alipay");
        if (realname == null || realname.trim().isEmpty()) return BackendServer.message("error", "真实姓名不能为空");
        if (alipay == null || alipay.trim().isEmpty()) return BackendServer.message("error", "支付宝号不能为空");
        Map<String, String> profile = site.members.get(call.session.uid).profile;
        if (profile.get("idcard") == null) profile.put("realname", realname.trim());
        profile.put("alipay", alipay.trim());
        return BackendServer.message("success", "支付宝账号已保存");
    }

    /** Real-name verification: an 18-character ID whose last character is its check digit; once only. */
    private JSONObject card(BackendServer.Call call) {
        JSONObject refused = refused(call);
        if (refused != null) return refused;
        Map<String, String> profile = site.members.get(call.session.uid).profile;
        if (profile.get("idcard") != null) return BackendServer.message("error", "您已通过实名认证");
        String idcard = String.valueOf(call.params.get("idcard")).trim().toUpperCase();
        String realname = call.params.get("realname");
        try {
            if (!"1".equals(call.params.get("needEncode")) && realname != null) realname = URLDecoder.decode(realname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (realname == null || realname.trim().isEmpty()) return BackendServer.message("error", "真实姓名不能为空");
        if (!idcard.matches("[0-9]{17}[0-9X]")) return BackendServer.message("error", "身份证号码格式不正确");
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idcard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        if ("10X98765432".charAt(sum % 11) != idcard.charAt(17)) return BackendServer.message("error", "身份证号码不正确");
        profile.put("realname", realname.trim());
        profile.put("idcard", idcard);
        return BackendServer.message("success", "实名认证成功");
    }

    /** The WeChat answer: Version "failure" or "login" with its text in Charset, else the member's profile. */
    private JSONObject weChatAnswer(String version, String text) {
        JSONObject answer = new JSONObject();
        answer.put("Version", version);
        answer.put("Charset", text);
        return answer;
    }

    /** Binds the signed-in member's WeChat account, signed with md5(uid + unionid + openid + salt). */
    private JSONObject weChatBind(BackendServer.Call call) {
        String me = call.session.uid, unionid = call.params.get("unionid");
        if (me.equals("0")) return weChatAnswer("login", "请先登录");
        String sign = BackendServer.md5(me + unionid + call.params.get("openid") + "UNION_SIGN_SALT");
        if (unionid == null || unionid.isEmpty() || !sign.equals(call.params.get("sign"))) {
            return weChatAnswer("failure", "微信验证失败，请重试！");
        }
        String bound = weChats.get(unionid);
        if (bound != null && !bound.equals(me)) return weChatAnswer("failure", "该微信已绑定其他账号！");
        weChats.values().remove(me);
        weChats.put(unionid, me);
        BackendServer.Member member = site.members.get(me);
        member.weChatUnionId = unionid;
        member.weChatSex = "1".equals(call.params.get("sex")) ? "男" : "2".equals(call.params.get("sex")) ? "女" : "TA"; // WeChat's 1 and 2
        try {
            member.weChatName = URLDecoder.decode(String.valueOf(call.params.get("nickname")), "GBK"); // as the app encodes it
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return site.profile(call, me, null);
    }

    /** Signs in the member whose WeChat account this is; member_uid stays "0" when none is. */
    private JSONObject weChatLogin(BackendServer.Call call) {
        String uid = weChats.get(call.params.get("unionid"));
        if (uid == null) {
            BackendServer.Call nobody = new BackendServer.Call();
            nobody.session = new BackendServer.Session();
            nobody.session.formhash = call.session.formhash;
            return site.profile(nobody, "0", null);
        }
        call.session.uid = uid;
        call.session.formhash = site.token(8);
        return site.profile(call, uid, null);
    }

    /** The member's chat token, made the first time they ask. */
    private JSONObject imToken(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return entity("login", "请先登录");
        BackendServer.Member me = site.members.get(call.session.uid);
        if (me.imToken == null) me.imToken = site.token(16);
        return entity("success", me.imToken);
    }

    /** Members may chat when one of them is an administrator, or one has joined a task of the other's; a group's members (the IM keeps them) in it. */
    private JSONObject imAllow(BackendServer.Call call) {
        String me = call.session.uid, other = plainUid(call.params.get("toUid"));
        if (me.equals("0")) return entity("login", "请先登录");
        for (JSONObject group : groups) if (group.getString("fid").equals(other)) return entity("success", "");
        BackendServer.Member member = site.members.get(other);
        if (member == null) return entity("error", "聊天对象不存在！");
        boolean allowed = member.groupid.equals("1") || site.members.get(me).groupid.equals("1");
        for (JSONObject log : site.taskArea.logs) {
            for (JSONObject task : site.tasks) {
                if (!task.getString("tid").equals(log.getString("tid"))) continue;
                String worker = log.getString("uid"), poster = task.getString("uid");
                if (worker.equals(me) && poster.equals(other) || worker.equals(other) && poster.equals(me)) allowed = true;
            }
        }
        return allowed ? entity("success", "") : entity("error", "没有任务往来，不能进行聊天！");
    }

    /** m=list: the member's blacklist (unionid "1") and blackUid not yet on it ("0"); else blackUid on (value 1) or off it. */
    private Object imBlack(BackendServer.Call call) {
        String me = call.session.uid, black = plainUid(call.params.get("blackUid"));
        if (!blacks.containsKey(me)) blacks.put(me, new HashSet<String>());
        Set<String> mine = blacks.get(me);
        if ("list".equals(call.params.get("m"))) {
            JSONArray list = new JSONArray();
            if (!me.equals("0") && site.members.containsKey(black) && !mine.contains(black)) list.add(blackRow(black, "0"));
            for (String uid : mine) list.add(blackRow(uid, "1"));
            return list;
        }
        if (me.equals("0")) return entity("login", "请先登录");
        if (!site.members.containsKey(black) || black.equals(me)) return entity("error", "用户不存在");
        boolean on = "1".equals(call.params.get("value"));
        if (on) mine.add(black);
        else mine.remove(black);
        NIMClient.setBlack("nb" + me, "nb" + black, on);
        return entity("success", on ? "已拉入黑名单" : "已移出黑名单");
    }

    private JSONObject blackRow(String uid, String black) {
        JSONObject row = new JSONObject();
        row.put("uid", uid);
        row.put("username", site.members.get(uid).username);
        row.put("unionid", black);
        return row;
    }

    private int groupsOf(String uid) {
        int n = 0;
        for (JSONObject group : groups) if (group.getString("uid").equals(uid)) n++;
        return n;
    }

    /** Code "0": the member's one free group is still unused; else msg is the price of a group. */
    private JSONObject groupRule(BackendServer.Call call) {
        JSONObject rule = site.site.getJSONObject("group");
        JSONObject answer = BackendServer.message(groupsOf(call.session.uid) == 0 ? "0" : "1", rule.getString("price"));
        JSONObject data = new JSONObject();
        data.put("flag", rule.getString("rule"));
        answer.put("data", data);
        return answer;
    }

    /** A new group, made in the IM as well; past the free one it costs the site's price, from the 金币. */
    private JSONObject groupCreate(BackendServer.Call call) {
        String me = call.session.uid, name = call.params.get("tname"), intro = call.params.get("intro");
        if (me.equals("0")) return entity("login", "请先登录");
        if (name == null || name.trim().isEmpty()) return entity("error", "群名称不能为空");
        if (intro == null || intro.trim().isEmpty()) return entity("error", "群介绍不能为空");
        long price = groupsOf(me) > 0 ? BackendServer.cents(site.site.getJSONObject("group").getString("price")) : 0;
        if (price > site.wallet(me)[0]) return entity("money", "余额不足，建群需支付" + BackendServer.money(price) + "元");
        if (price > 0) site.bank.book(me, 0, -price, "建群", name, null);
        JSONObject group = new JSONObject();
        group.put("fid", String.valueOf(1000 + groups.size() + 1));
        group.put("uid", me);
        group.put("title", name);
        group.put("intro", intro);
        group.put("member", "1");
        groups.add(group);
        NIMClient.createTeam(group.getString("fid"), name, intro, "nb" + me);
        return entity("success", group.getString("fid"));
    }

    /** The session member's messages with touid, oldest first; viewing them marks them read. */
    private JSONObject pmView(BackendServer.Call call) {
        String me = call.session.uid, other = call.params.get("touid");
        JSONArray list = new JSONArray();
        for (BackendServer.Pm pm : site.pms) {
            boolean in = me.equals(pm.touid) && pm.fromuid.equals(other);
            if (me.equals("0") || !in && !(me.equals(pm.fromuid) && pm.touid.equals(other))) continue;
            if (in) pm.isnew = false;
            JSONObject row = new JSONObject();
            row.put("touid", other);
            row.put("msgfromid", pm.fromuid);
            row.put("subject", pm.subject);
            row.put("message", pm.message);
            row.put("vdateline", String.valueOf(pm.dateline));
            list.add(row);
        }
        return pmAnswer(call, list, null);
    }

    private JSONObject pmAnswer(BackendServer.Call call, JSONArray list, JSONObject message) {
        JSONObject variables = new JSONObject();
        variables.put("member_uid", call.session.uid);
        variables.put("formhash", call.session.formhash);
        variables.put("list", list);
        JSONObject answer = BackendServer.discuzAnswer(message);
        answer.put("Variables", variables);
        return answer;
    }

    /** A private message to the member named username. */
    private JSONObject sendPm(BackendServer.Call call) {
        Map<String, String> p = call.params;
        BackendServer.Member to = site.byName(p.get("username"));
        String error = null;
        if (call.session.uid.equals("0")) {
            error = "请先登录后再进行操作";
        } else if (!call.session.formhash.equals(p.get("formhash"))) {
            error = "抱歉，您的请求来路不正确或表单验证串不符，无法提交";
        } else if (to == null) {
            error = "收件人不存在";
        } else if (to.uid.equals(call.session.uid)) {
            error = "不能给自己发送短消息";
        } else if (p.get("message") == null || p.get("message").trim().isEmpty()) {
            error = "抱歉，消息内容不能为空！";
        }
        if (error != null) return pmAnswer(call, new JSONArray(), BackendServer.discuzMessage("pm_send_error", error));
        BackendServer.Pm pm = new BackendServer.Pm();
        pm.fromuid = call.session.uid;
        pm.touid = to.uid;
        pm.subject = p.get("message");
        pm.message = p.get("message");
        pm.dateline = System.currentTimeMillis() / 1000;
        site.pms.add(pm);
        return pmAnswer(call, new JSONArray(), BackendServer.discuzMessage("do_success", "操作成功"));
    }

    /** A code sent to a phone number (kept in smsSent); binding with it sets the member's phone. */
    private JSONObject sms(BackendServer.Call call) {
        BackendServer.Member me = site.members.get(call.session.uid);
        String mobile = call.params.get("mobile");
        if (me == null) return BackendServer.message("login", "请先登录");
        if ("sendsms".equals(call.params.get("module"))) {
            site.smsSent.put(mobile, String.valueOf(100000 + site.random.nextInt(900000)));
            return BackendServer.message("success", "验证码已发送");
        }
        if (!"bind".equals(call.params.get("module"))) return null;
        if (!call.params.get("seccode").equals(site.smsSent.get(mobile))) return BackendServer.message("error", "验证码错误");
        site.smsSent.remove(mobile);
        me.profile.put("mobile", mobile);
        return BackendServer.message("success", "手机号码绑定成功");
    }
}
