package com.telsalia.task.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The social side of the backend stand-in: follows and the follow feed, pinned shops, referrals and
 * their commissions, the referral ranking, VIP, the newcomer rewards and the dark room. Prices and
 * rewards come from site.json's "social" block; prices are taken from, and commissions paid into,
 * the member's cash balance that the bank shows; the newcomer rewards are 牛毛, the dividend's unit.
 */
class SocialArea implements BackendServer.Area {

    private final BackendServer server;
    private final JSONObject social;
    /** Follows in the order made: {uid, followuid, dateline}. */
    private final List<String[]> follows = new ArrayList<>();
    /** Pinned shops, newest first. */
    private final List<String> pinned = new ArrayList<>();
    /** Each member's VIP {level, end time} and newcomer flags (the balance is the server's cash). */
    private final Map<String, long[]> vips = new HashMap<>();
    private final Map<String, Map<String, String>> flags = new HashMap<>();
    /** When each member got their inviter. */
    private final Map<String, Long> invited = new HashMap<>();
    /** Commission logs (CreditLogData) and punishments (CrimeEntity), in the order made. */
    private final List<JSONObject> rewards = new ArrayList<>();
    private final List<JSONObject> crimes = new ArrayList<>();
    /** The months whose ranking prizes were paid. */
    private final List<String> rankPaid = new ArrayList<>();

    SocialArea(BackendServer server) {
        this.server = server;
        this.social = server.site.getJSONObject("social");
    }

    @Override
    public Object route(final BackendServer.Call call) {
        Map<String, String> p = call.params;
        if ("follow".equals(p.get("module"))) return follow(call);
        if ("followaction".equals(p.get("module"))) return followAction(call);
        if ("forummisc".equals(p.get("module")) && "showdarkroom".equals(p.get("action"))) return darkRoom(p.get("cid"));
        if ("yz_task:index".equals(p.get("id")) && "list".equals(p.get("ac")) && "shop".equals(p.get("order"))) {
            List<JSONObject> shop = new ArrayList<>();
            for (JSONObject task : server.tasks) {
                if (p.get("uid").equals(task.getString("uid")) && "4".equals(task.getString("status"))) shop.add(server.taskArea.view(call, task));
            }
            return BackendServer.page(shop, p.get("page"));
        }
        if ("yz_base:wxpay".equals(p.get("id")) && "packet".equals(p.get("ac"))) return newUserFlag(call, "packet");
        if (!"yz_user:user".equals(p.get("id")) || p.get("ac") == null) return null;
        switch (p.get("ac")) {
            case "shop":
                List<JSONObject> shops = new ArrayList<>();
                for (String uid : pinned) shops.add(userInfo(server.members.get(uid)));
                return BackendServer.page(shops, p.get("page"));
            case "top":
                return pay(call, cents(social.getString("topPrice")), "店铺置顶", new Runnable() {
                    public void run() {
                        pinned.remove(call.session.uid);
                        pinned.add(0, call.session.uid);
                    }
                });
            case "from":
                return "rank".equals(p.get("m")) ? rank(call) : contacts(call);
            case "rankShare":
                return rankShare(call);
            case "share":
                return share(call);
            case "reward":
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject log : rewards) if (log.getString("touid").equals(call.session.uid)) mine.add(0, log);
                return BackendServer.page(mine, p.get("page"));
            case "info":
                return vipInfo(call);
            case "buy":
                return buyVip(call);
            case "new":
                return newUser(call);
            case "flag":
                return newUserFlag(call, p.get("m"));
            case "crime":
                return crime(call);
        }
        return null;
    }

    /** The profile's follow counts; newfollower tells whether the viewer follows this member. */
    JSONObject space(BackendServer.Call call, JSONObject space) {
        String uid = space.getString("uid");
        int follower = 0, following = 0;
        boolean followed = false;
        for (String[] f : follows) {
            if (f[1].equals(uid)) follower++;
            if (f[0].equals(uid)) following++;
            if (f[0].equals(call.session.uid) && f[1].equals(uid)) followed = true;
        }
        space.put("follower", String.valueOf(follower));
        space.put("following", String.valueOf(following));
        space.put("newfollower", followed ? "1" : "0");
        space.put("avatarstatus", String.valueOf(vipLevel(uid)));
        return space;
    }

    private int vipLevel(String uid) {
        long[] vip = vips.get(uid);
        return vip == null || vip[1] < now() ? 0 : (int) vip[0];
    }

    /** A member's followings, or followers with do=follower; without a uid the session member's feed. */
    private JSONObject follow(BackendServer.Call call) {
        Map<String, String> p = call.params;
        String uid = p.get("uid") != null ? p.get("uid") : call.session.uid;
        boolean fans = "follower".equals(p.get("do"));
        List<JSONObject> users = new ArrayList<>();
        List<String> followed = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            String[] f = follows.get(i);
            if (!(fans ? f[1] : f[0]).equals(uid)) continue;
            JSONObject row = new JSONObject();
            row.put("uid", f[0]);
            row.put("followuid", f[1]);
            row.put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(f[2]) * 1000)));
            row.put("mutual", follows(f[1], f[0]) ? "1" : "0");
            users.add(row);
            followed.add(f[1]);
        }
        List<JSONObject> feed = new ArrayList<>();
        if (p.get("do") == null) {
            for (JSONObject task : server.tasks) {
                if (followed.contains(task.getString("uid")) && "4".equals(task.getString("status"))) feed.add(server.taskArea.view(call, task));
            }
        }
        String page = p.get("page") == null ? "1" : p.get("page");
        JSONObject variables = new JSONObject();
        variables.put("member_uid", call.session.uid);
        variables.put("formhash", call.session.formhash);
        variables.put("followUser", BackendServer.page(users, page));
        variables.put("followTask", BackendServer.page(feed, page));
        JSONObject answer = new JSONObject();
        answer.put("Version", "5");
        answer.put("Variables", variables);
        return answer;
    }

    private boolean follows(String uid, String followuid) {
        for (String[] f : follows) if (f[0].equals(uid) && f[1].equals(followuid)) return true;
        return false;
    }

    private JSONObject followAction(BackendServer.Call call) {
        Map<String, String> p = call.params;
        String me = call.session.uid;
        String hash = p.get("hash") != null ? p.get("hash") : p.get("formhash");
        JSONObject message;
        if (me.equals("0")) {
            message = BackendServer.discuzMessage("to_login", "请先登录后才能继续浏览");
        } else if (!call.session.formhash.equals(hash)) {
            message = BackendServer.discuzMessage("submit_invalid", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        } else if ("delete".equals(p.get("op"))) {
            message = BackendServer.discuzMessage("do_success", "操作成功");
        } else if (server.members.get(p.get("fuid")) == null) {
            message = BackendServer.discuzMessage("follow_member_not_exist", "您要收听的用户不存在");
        } else if ("add".equals(p.get("op"))) {
            if (me.equals(p.get("fuid"))) {
                message = BackendServer.discuzMessage("follow_not_follow_self", "不能收听自己");
            } else if (follows(me, p.get("fuid"))) {
                message = BackendServer.discuzMessage("follow_followed_ta", "您已经收听了TA");
            } else {
                follows.add(new String[]{me, p.get("fuid"), String.valueOf(now())});
                message = BackendServer.discuzMessage("follow_add_succeed", "成功收听");
            }
        } else {
            for (int i = follows.size() - 1; i >= 0; i--) {
                if (follows.get(i)[0].equals(me) && follows.get(i)[1].equals(p.get("fuid"))) follows.remove(i);
            }
            message = BackendServer.discuzMessage("follow_cancel_succeed", "取消收听成功");
        }
        return BackendServer.discuzAnswer(message);
    }

    /** Takes price for what from the session member's balance, booked, and runs done; refused without the funds. */
    private JSONObject pay(BackendServer.Call call, long price, String what, Runnable done) {
        if (call.session.uid.equals("0")) return result("login", "请先登录");
        if (balance(call.session.uid) < price) return result("credit", "余额不足，需要" + BackendServer.money(price) + "元");
        server.bank.book(call.session.uid, 1, -price, what, "");
        done.run();
        return result("success", what + "成功");
    }

    private long balance(String uid) {
        return server.cash(uid)[0];
    }

    /** Credits a member, booked as what (text under it), and each inviter up the chain their commission on it. */
    void earn(String uid, long amount, String what, String text) {
        server.bank.book(uid, 1, amount, what, text);
        JSONArray rates = social.getJSONArray("commission");
        BackendServer.Member from = server.members.get(uid);
        for (int level = 0; level < rates.size(); level++) {
            BackendServer.Member inviter = inviter(from);
            if (inviter == null) break;
            long commission = cents(rates.getString(level)) * amount / 10000;
            JSONObject log = new JSONObject();
            log.put("uid", uid);
            log.put("touid", inviter.uid);
            log.put("context", (level + 1) + "级好友 " + server.members.get(uid).username + " " + what);
            server.bank.book(inviter.uid, 1, commission, "推广提成", log.getString("context"), "reward");
            log.put("credit", BackendServer.money(commission));
            log.put("coinname", "元");
            log.put("dateline", now());
            rewards.add(log);
            from = inviter;
        }
    }

    private BackendServer.Member inviter(BackendServer.Member member) {
        return member == null || member.inviter == null ? null : server.members.get(member.inviter);
    }

    private JSONObject userInfo(BackendServer.Member member) {
        JSONObject info = new JSONObject();
        info.put("uid", member.uid);
        info.put("username", member.username);
        info.put("isVip", String.valueOf(vipLevel(member.uid)));
        info.put("vipLevel", String.valueOf(vipLevel(member.uid)));
        long[] vip = vips.get(member.uid);
        info.put("vipTime", vip == null ? 0 : vip[1]);
        info.put("dateline", invited.containsKey(member.uid) ? invited.get(member.uid) : member.regdate);
        info.put("isregister", "1"); // every member listed registered
        info.put("weChatUnionId", member.weChatUnionId == null ? "" : member.weChatUnionId);
        info.put("weChatSex", member.weChatSex);
        return info;
    }

    /** The referrals of a level (1 to 3) under the session member; lock: the first level's who came with their WeChat. An admin may ask for another's. */
    private Object contacts(BackendServer.Call call) {
        String uid = call.session.uid;
        if (call.params.get("uid") != null && "1".equals(server.members.get(uid) == null ? null : server.members.get(uid).groupid)) {
            uid = call.params.get("uid");
        }
        List<String> level = new ArrayList<>();
        level.add(uid);
        boolean lock = "lock".equals(call.params.get("m"));
        for (int depth = lock ? 1 : Integer.parseInt(call.params.get("m")); depth > 0; depth--) {
            List<String> next = new ArrayList<>();
            for (BackendServer.Member member : server.members.values()) {
                if (member.inviter != null && level.contains(member.inviter)) next.add(member.uid);
            }
            level = next;
        }
        List<JSONObject> list = new ArrayList<>();
        for (String member : level) {
            JSONObject row = userInfo(server.members.get(member));
            row.put("weChatName", server.members.get(member).weChatName);
            if (!lock || server.members.get(member).weChatName != null) list.add(0, row);
        }
        String page = call.params.get("page");
        return BackendServer.page(list, page == null || page.isEmpty() ? "1" : page);
    }

    /** Referrers ranked by the members they brought in this (or last) month, with each place's prize. */
    private List<JSONObject> ranking(String month) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        if ("last".equals(month)) {
            start.add(Calendar.MONTH, -1);
            end.add(Calendar.MONTH, -1);
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (BackendServer.Member member : server.members.values()) {
            long at = invited.containsKey(member.uid) ? invited.get(member.uid) : member.regdate;
            if (inviter(member) == null || at < start.getTimeInMillis() / 1000 || at >= end.getTimeInMillis() / 1000) continue;
            Integer n = counts.get(member.inviter);
            counts.put(member.inviter, n == null ? 1 : n + 1);
        }
        List<JSONObject> rank = new ArrayList<>();
        JSONArray prizes = social.getJSONArray("rankPrize");
        while (!counts.isEmpty()) {
            String best = null;
            for (String uid : counts.keySet()) if (best == null || counts.get(uid) > counts.get(best)) best = uid;
            JSONObject row = userInfo(server.members.get(best));
            row.put("weChatName", server.members.get(best).username);
            row.put("shareCount", String.valueOf(counts.remove(best)));
            row.put("price", rank.size() < prizes.size() ? prizes.getString(rank.size()) : "0");
            rank.add(row);
        }
        return rank;
    }

    private Object rank(BackendServer.Call call) {
        if ("count".equals(call.params.get("action")) && !isAdmin(call)) return new JSONArray();
        return ranking(call.params.get("month"));
    }

    /** The admin pays last month's prizes, once. */
    private JSONObject rankShare(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return result("login", "请先登录");
        if (!isAdmin(call)) return result("error", "没有管理权限");
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        String month = new SimpleDateFormat("yyyy-MM").format(last.getTime());
        if (rankPaid.contains(month)) return result("error", "上月奖金已经发放");
        List<JSONObject> rank = ranking("last");
        if (rank.isEmpty()) return result("error", "上月没有排行数据");
        rankPaid.add(month);
        for (JSONObject row : rank) if (cents(row.getString("price")) > 0) server.bank.book(row.getString("uid"), 1, cents(row.getString("price")), "排行奖金", month);
        return result("success", "奖金已发放");
    }

    private boolean isAdmin(BackendServer.Call call) {
        BackendServer.Member me = server.members.get(call.session.uid);
        return me != null && me.groupid.equals("1");
    }

    private JSONObject share(BackendServer.Call call) {
        String uid = call.session.uid;
        JSONObject answer = new JSONObject();
        answer.put("uid", uid);
        if ("count".equals(call.params.get("m"))) {
            long total = 0;
            for (JSONObject log : rewards) if (log.getString("touid").equals(uid)) total += cents(log.getString("credit"));
            int count = 0;
            for (BackendServer.Member member : server.members.values()) if (uid.equals(member.inviter)) count++;
            answer.put("rewardTotal", BackendServer.money(total));
            answer.put("userCount", String.valueOf(count));
            return answer;
        }
        answer.put("link", social.getString("site") + "reg.php?code=" + uid);
        answer.put("down", social.getString("site") + "down.php?code=" + uid);
        answer.put("text", social.getString("shareText"));
        answer.put("model", social.getJSONArray("model"));
        return answer;
    }

    private JSONObject vipInfo(BackendServer.Call call) {
        JSONObject vip = social.getJSONObject("vip");
        int level = vipLevel(call.session.uid);
        JSONObject answer = new JSONObject();
        answer.put("isVip", level > 0 ? "1" : "0");
        JSONObject flag = new JSONObject();
        flag.put("vipLevel", String.valueOf(level));
        answer.put("flag", flag);
        answer.put("vipTime", level > 0 ? String.valueOf(vips.get(call.session.uid)[1]) : "0");
        answer.put("vipPrice", vip.getString("month"));
        answer.put("vipPrices", vip.getString("year"));
        answer.put("oldPrice", vip.getString("oldPrice"));
        answer.put("vipLevel", vip.getJSONArray("levels"));
        return answer;
    }

    /** svip is the year (level 2), vip the month (level 1); paid from the balance. */
    private JSONObject buyVip(final BackendServer.Call call) {
        JSONObject vip = social.getJSONObject("vip");
        final boolean year = "svip".equals(call.params.get("mode"));
        if (!year && !"vip".equals(call.params.get("mode"))) return result("error", "请选择会员类型");
        if (vipLevel(call.session.uid) > 0) return result("error", "VIP到期后才能再次购买！");
        return pay(call, cents(vip.getString(year ? "year" : "month")), "VIP开通", new Runnable() {
            public void run() {
                vips.put(call.session.uid, new long[]{year ? 2 : 1, now() + (year ? 365 : 30) * 86400L});
            }
        });
    }

    private JSONObject newUser(BackendServer.Call call) {
        String uid = call.session.uid;
        BackendServer.Member me = server.members.get(uid);
        int extracts = 0;
        for (JSONObject order : server.withdrawals) if (uid.equals(order.getString("uid"))) extracts++;
        JSONObject answer = new JSONObject();
        answer.put("weChat", "0");
        answer.put("flag", flags.containsKey(uid) ? flags.get(uid) : new JSONObject());
        answer.put("taskCount", String.valueOf(server.taskArea.passedCount(uid)));
        answer.put("extractCount", String.valueOf(extracts));
        answer.put("taskID", "0");
        answer.put("code", me == null || me.inviter == null);
        answer.put("downUrl", social.getString("site") + "down.php?code=" + uid);
        if (inviter(me) != null) {
            JSONObject master = new JSONObject();
            master.put("uid", me.inviter);
            master.put("qq", "");
            answer.put("master", master);
        }
        return answer;
    }

    /** Claims a newcomer reward once, or binds the inviter whose uid is the code. */
    private JSONObject newUserFlag(BackendServer.Call call, String m) {
        String uid = call.session.uid;
        BackendServer.Member me = server.members.get(uid);
        if (me == null) return result("login", "请先登录");
        if ("code".equals(m)) {
            String code = call.params.get("code").replaceFirst("^0+", "");
            if (me.inviter != null) return result("error", "您已经绑定过推荐人");
            if (server.members.get(code) == null) return result("error", "邀请码不存在");
            for (BackendServer.Member up = server.members.get(code); up != null; up = inviter(up)) {
                if (up == me) return result("error", "不能绑定自己或自己的好友");
            }
            me.inviter = code;
            invited.put(uid, now());
            return result("success", "绑定成功");
        }
        JSONObject rewards = social.getJSONObject("newUser");
        if (m == null || !rewards.containsKey(m)) return result("error", "没有该奖励");
        String name = flagName(m);
        if (!flags.containsKey(uid)) flags.put(uid, new HashMap<String, String>());
        if ("1".equals(flags.get(uid).get(name))) return result("error", "您已经领取过了");
        int extracts = 0;
        for (JSONObject order : server.withdrawals) if (uid.equals(order.getString("uid"))) extracts++;
        // the first passed task, then 8 and 18 of them
        int tasks = server.taskArea.passedCount(uid), needed = m.equals("packet") ? 1 : m.equals("high") ? 8 : m.equals("higher") ? 18 : 0;
        boolean done = m.equals("extract") ? extracts > 0 : tasks >= needed;
        if (!done) return result("error", "还没有完成该任务");
        flags.get(uid).put(name, "1");
        return result("success", "领取成功，奖励" + rewards.getString(m) + server.site.getJSONObject("miner").getString("minerName"));
    }

    private static String flagName(String m) {
        return m.equals("packet") ? "newUserPackage" : "newUser" + Character.toUpperCase(m.charAt(0)) + m.substring(1);
    }

    /** The 牛毛 of the newcomer rewards the member has taken (all members' with uid null). */
    long newcomerMiners(String uid) {
        long n = 0;
        for (String member : flags.keySet()) {
            for (String m : social.getJSONObject("newUser").keySet()) {
                if ((uid == null || uid.equals(member)) && "1".equals(flags.get(member).get(flagName(m)))) n += social.getJSONObject("newUser").getLongValue(m);
            }
        }
        return n;
    }

    /** Whether the member has taken every newcomer reward. */
    boolean newcomerDone(String uid) {
        for (String m : social.getJSONObject("newUser").keySet()) {
            if (!flags.containsKey(uid) || !"1".equals(flags.get(uid).get(flagName(m)))) return false;
        }
        return true;
    }

    /** An admin punishes (mode=add) or lists (mode=list) a member's records; else the member's status. */
    private Object crime(BackendServer.Call call) {
        Map<String, String> p = call.params;
        BackendServer.Member member = server.members.get(p.get("uid"));
        if ("add".equals(p.get("mode")) || "list".equals(p.get("mode"))) {
            if (call.session.uid.equals("0")) return result("login", "请先登录");
            if (!isAdmin(call)) return result("error", "没有管理权限");
            if (member == null) return "list".equals(p.get("mode")) ? new JSONArray() : result("error", "用户不存在");
            if ("list".equals(p.get("mode"))) {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject crime : crimes) if (crime.getString("uid").equals(member.uid)) list.add(0, crime);
                return BackendServer.page(list, p.get("page"));
            }
            String[] titles = {"恢复正常", "", "", "", "禁止发言", "禁止访问", "永久冻结"};
            int action = Integer.parseInt(p.get("action"));
            if (action != 0 && (action < 4 || action > 6)) return result("error", "处理方式不正确");
            if (p.get("reason") == null || p.get("reason").isEmpty()) return result("error", "原因不能为空");
            member.groupid = action == 0 ? "10" : p.get("action");
            JSONObject crime = new JSONObject();
            crime.put("cid", String.valueOf(crimes.size() + 1));
            crime.put("uid", member.uid);
            crime.put("operatorid", call.session.uid);
            crime.put("action", titles[action]);
            crime.put("reason", p.get("reason"));
            crime.put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            crime.put("groupexpiry", "");
            crimes.add(crime);
            return result("success", "处理成功");
        }
        if (member == null || member.groupid.equals("1") || member.groupid.equals("10")) return result("normal", "正常");
        for (int i = crimes.size() - 1; i >= 0; i--) {
            if (crimes.get(i).getString("uid").equals(member.uid)) {
                return result("lock", "您因<b>" + crimes.get(i).getString("reason") + "</b>被" + crimes.get(i).getString("action"));
            }
        }
        return result("lock", "您的账号已被限制");
    }

    /** Members under punishment now, by their latest record, from record cid on. */
    private JSONObject darkRoom(String cid) {
        int from = cid == null || cid.isEmpty() ? 0 : Integer.parseInt(cid);
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        for (JSONObject crime : crimes) latest.put(crime.getString("uid"), crime);
        JSONArray list = new JSONArray();
        for (JSONObject crime : crimes) {
            boolean open = latest.get(crime.getString("uid")) == crime && !crime.getString("action").equals("恢复正常");
            if (open && Integer.parseInt(crime.getString("cid")) >= from && list.size() < 20) list.add(crime);
        }
        JSONObject variables = new JSONObject();
        variables.put("crimelist", list);
        JSONObject answer = new JSONObject();
        answer.put("Version", "5");
        answer.put("Variables", variables);
        return answer;
    }

    private static JSONObject result(String val, String str) {
        return BackendServer.discuzMessage(val, str);
    }

    private static long cents(String money) {
        return BackendServer.cents(money);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
