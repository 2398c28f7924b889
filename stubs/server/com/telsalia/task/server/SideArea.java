package com.telsalia.task.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's side parts of the site: the forum's threads and posts (线报) with their tips and
 * reports, the daily tasks, clock-in, red packets and their chain game, browse ads and share posts,
 * and the dividend page. Everything here is what runs put in through the app's calls; the settings,
 * and the site's help and rule threads (tids 1 to 7, which its common data links), are site.json's.
 */
class SideArea implements BackendServer.Area {

    private final BackendServer server;
    /** Threads newest first; each keeps its posts, the first post being the thread's own text. */
    private final List<JSONObject> threads = new ArrayList<>();
    private final Map<String, List<JSONObject>> posts = new HashMap<>();
    private final List<JSONObject> tips = new ArrayList<>();
    private final List<JSONObject> forumReports = new ArrayList<>();
    private int pids;
    /** Clock-in stakes: uid, day, money and income in cents, clocktime, status (0 joined, 1 signed, 2 paid, 3 failed). */
    private final List<JSONObject> clocks = new ArrayList<>();

    /** Red packets newest first: pid, uid, username, mode, taskId, taskTitle, money and num as sent, left (cents), surplus, opens. */
    private final List<JSONObject> packets = new ArrayList<>();
    /** The chain game: its prize pool in cents and the members in the game. */
    private long chainPool;
    private final List<String> players = new ArrayList<>();

    /** Browse ads and share posts newest first: aid, kind, uid, tid, title, text, pic, url, price, num (left), endtime, viewers. */
    private final List<JSONObject> ads = new ArrayList<>();

    /** The daily tasks members applied for: uid, taskid, day, time applied, drawn. */
    private final List<JSONObject> applied = new ArrayList<>();

    /** Dividend claims, newest first: uid, day, cents, dateline. */
    private final List<JSONObject> dividends = new ArrayList<>();

    SideArea(BackendServer server) {
        this.server = server;
        for (Object seed : server.site.getJSONArray("threads")) { // the site's help and rule threads, by the administrator
            JSONObject thread = (JSONObject) ((JSONObject) seed).clone(), post = new JSONObject();
            post.put("message", thread.remove("message"));
            thread.put("author", "管理员");
            thread.put("authorid", "1");
            for (String zero : new String[]{"views", "replies", "recommend"}) thread.put(zero, "0");
            thread.put("price", 0);
            thread.put("lastpost", date(now()));
            for (String key : new String[]{"tid", "author", "authorid"}) post.put(key, thread.get(key));
            post.put("pid", String.valueOf(++pids));
            post.put("first", "1");
            post.put("dateline", thread.getString("lastpost"));
            post.put("time", now());
            threads.add(0, thread);
            posts.put(thread.getString("tid"), new ArrayList<>(Collections.singletonList(post)));
        }
    }

    @Override
    public Object route(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if (call.path.equals("forum.php")) return page(call);
        String module = p.get("module");
        if (module != null) {
            switch (module) {
                case "forumdisplay":
                    return forumDisplay(call);
                case "viewthread":
                    return viewThread(call);
                case "newthread":
                case "sendreply":
                    return post(call, module.equals("newthread"));
                case "forummisc":
                    return p.containsKey("reportsubmit") ? report(call) : null;
                case "topicadmin":
                    return moderate(call);
                case "task":
                    return dailyTask(call);
            }
            return null;
        }
        switch (p.get("id") + "&" + p.get("ac")) {
            case "yz_task:index&rewardList":
                return rewardList(p.get("tid"));
            case "yz_task:index&reward":
                return reward(call);
            case "yz_api:clock&join":
                return clockJoin(call);
            case "yz_clock:index&sign":
                return clockSign(p.get("uid"));
            case "yz_clock:index&data":
            case "yz_clock:index&logs":
                return clockData(p.get("uid"), p.get("ac").equals("logs"));
            case "yz_clock:package&post":
                return packetPost(call);
            case "yz_clock:package&join":
                return chainJoin(call);
            case "yz_clock:package&init":
                return chainInit(call.session.uid);
            case "yz_clock:package&list":
                return packetList(call);
            case "yz_clock:package&status":
                return packetStatus(call.session.uid, packet(p.get("pid")));
            case "yz_clock:package&open":
                return packetOpen(call);
            case "yz_clock:package&logs":
                return packetLogs(call);
            case "yz_miner:index&log":
            case "yz_miner:index&get":
                return miner(call);
            case "yz_api:browse&post":
            case "yz_share:index&post":
                return adPost(call, p.get("id").equals("yz_api:browse") ? "browse" : "share");
            case "yz_browse:index&logs":
                return adLogs(p.get("aid"), p.get("page"));
            case "yz_browse:index&list":
                return adList(p.get("uid"), p.get("mode"), p.get("page"));
            case "yz_share:index&list":
                return adMine(call.session.uid, "share");
            case "yz_api:browse&check":
                return adCheck(call);
            case "yz_browse:index&edit":
            case "yz_share:index&edit":
            case "yz_browse:index&delete":
            case "yz_browse:index&stop":
                return adChange(call);
        }
        return null;
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JSONObject forum(String fid) {
        for (String list : new String[]{"forums", "sideForums"}) {
            for (Object forum : server.site.getJSONArray(list)) {
                if (((JSONObject) forum).getString("fid").equals(fid)) return (JSONObject) forum;
            }
        }
        return null;
    }

    private JSONObject thread(String tid) {
        for (JSONObject thread : threads) if (thread.getString("tid").equals(tid)) return thread;
        return null;
    }

    private static JSONObject variables(BackendServer.Call call) {
        JSONObject variables = new JSONObject();
        variables.put("member_uid", call.session.uid);
        variables.put("formhash", call.session.formhash);
        return variables;
    }

    private static JSONObject discuz(JSONObject variables, JSONObject message) {
        JSONObject answer = new JSONObject();
        answer.put("Version", "4");
        answer.put("Charset", "UTF-8");
        if (variables != null) answer.put("Variables", variables);
        if (message != null) answer.put("Message", message);
        return answer;
    }

    /** A board's threads, one page (20) newest first, each with its latest reply. */
    private JSONObject forumDisplay(BackendServer.Call call) {
        JSONObject forum = forum(call.params.get("fid"));
        if (forum == null) return discuz(variables(call), BackendServer.discuzMessage("forum_nonexistence", "抱歉，指定的版块不存在"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject thread : threads) {
            if (!thread.getString("fid").equals(forum.getString("fid"))) continue;
            JSONObject row = (JSONObject) thread.clone();
            List<JSONObject> replies = posts.get(thread.getString("tid"));
            JSONArray reply = new JSONArray();
            if (replies.size() > 1) {
                JSONObject last = new JSONObject();
                last.put("message", replies.get(replies.size() - 1).getString("message"));
                reply.add(last);
            }
            row.put("reply", reply);
            list.add(row);
        }
        String page = call.params.get("page");
        JSONObject variables = variables(call);
        JSONObject board = new JSONObject();
        board.put("fid", forum.getString("fid"));
        board.put("name", forum.getString("name"));
        variables.put("forum", board);
        variables.put("forum_threadlist", BackendServer.page(list, page == null ? "1" : page));
        variables.put("reward_unit", "元");
        return discuz(variables, null);
    }

    /** A thread and one page of its posts; reading the first page counts a view. */
    private JSONObject viewThread(BackendServer.Call call) {
        JSONObject thread = thread(call.params.get("tid"));
        if (thread == null) return discuz(variables(call), BackendServer.discuzMessage("thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核"));
        String page = call.params.get("page");
        if (page == null || page.equals("1")) thread.put("views", String.valueOf(thread.getIntValue("views") + 1));
        JSONObject variables = variables(call);
        variables.put("fid", thread.getString("fid"));
        variables.put("thread", thread);
        variables.put("postlist", BackendServer.page(posts.get(thread.getString("tid")), page == null ? "1" : page));
        return discuz(variables, null);
    }

    private JSONObject refused(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return BackendServer.discuzMessage("to_login", "抱歉，您尚未登录，无法进行此操作");
        if (!call.session.formhash.equals(call.params.get("formhash"))) {
            return BackendServer.discuzMessage("submit_invalid", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        }
        return null;
    }

    /** A new thread in a board, or a reply to a thread. */
    private JSONObject post(BackendServer.Call call, boolean newThread) {
        Map<String, String> p = call.params;
        JSONObject message = refused(call);
        JSONObject thread = newThread ? null : thread(p.get("tid"));
        String text = p.get("message") == null ? "" : p.get("message").trim();
        if (message != null) return discuz(null, message);
        if (newThread && forum(p.get("fid")) == null) return discuz(null, BackendServer.discuzMessage("forum_nonexistence", "抱歉，指定的版块不存在"));
        if (!newThread && thread == null) return discuz(null, BackendServer.discuzMessage("thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核"));
        if (text.isEmpty() || newThread && (p.get("subject") == null || p.get("subject").trim().isEmpty())) {
            return discuz(null, BackendServer.discuzMessage("post_sm_isnull", "抱歉，您尚未输入标题或内容"));
        }
        BackendServer.Member me = server.members.get(call.session.uid);
        if (newThread) {
            thread = new JSONObject();
            thread.put("tid", String.valueOf(threads.size() + 1));
            thread.put("fid", p.get("fid"));
            thread.put("subject", p.get("subject").trim());
            thread.put("author", me.username);
            thread.put("authorid", me.uid);
            thread.put("views", "0");
            thread.put("replies", "0");
            thread.put("recommend", "0");
            thread.put("price", 0);
            threads.add(0, thread);
            posts.put(thread.getString("tid"), new ArrayList<JSONObject>());
        } else {
            thread.put("replies", String.valueOf(thread.getIntValue("replies") + 1));
        }
        JSONObject post = new JSONObject();
        post.put("pid", String.valueOf(++pids));
        post.put("tid", thread.getString("tid"));
        post.put("first", newThread ? "1" : "0");
        post.put("author", me.username);
        post.put("authorid", me.uid);
        post.put("dateline", date(now()));
        post.put("time", now());
        for (String key : p.keySet()) { // attachnew[aid]: the member's uploads, shown below the text
            JSONObject attach = key.startsWith("attachnew[") ? server.taskArea.attachment(me.uid, key.substring(10, key.length() - 1)) : null;
            if (attach != null) text += "<br /><img src=\"" + server.url() + "/" + attach.getString("attachment") + "\" />";
        }
        post.put("message", text);
        posts.get(thread.getString("tid")).add(post);
        thread.put("lastpost", post.getString("dateline"));
        return discuz(variables(call), newThread
                ? BackendServer.discuzMessage("post_newthread_succeed", "非常感谢，您的主题已发布")
                : BackendServer.discuzMessage("post_reply_succeed", "非常感谢，您的回复已经发布"));
    }

    /** The forum's pages that the app opens in its browser: a thread (help, rules) and a board's new-thread form (feedback). */
    private byte[] page(BackendServer.Call call) {
        Map<String, String> p = call.params;
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        JSONObject thread = thread(p.get("tid"));
        if ("post".equals(p.get("mod")) && forum(p.get("fid")) != null) {
            html.append("<h3>").append(forum(p.get("fid")).getString("name")).append("</h3><form method=\"post\" action=\"api/mobile/index.php?version=4&amp;module=newthread&amp;topicsubmit=yes&amp;fid=")
                    .append(p.get("fid")).append("\"><input type=\"hidden\" name=\"formhash\" value=\"").append(call.session.formhash)
                    .append("\"><p><input name=\"subject\" placeholder=\"标题\"></p><p><textarea name=\"message\" placeholder=\"内容\"></textarea></p><button>发表帖子</button></form>");
        } else if (thread == null) {
            html.append("<p>抱歉，指定的主题不存在或已被删除或正在被审核</p>");
        } else {
            html.append("<h3>").append(thread.getString("subject")).append("</h3>");
            for (JSONObject post : posts.get(thread.getString("tid"))) html.append("<p>").append(post.getString("message")).append("</p>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reporting a post; one report a member and post. */
    private JSONObject report(BackendServer.Call call) {
        Map<String, String> p = call.params;
        JSONObject message = refused(call);
        if (message != null) return discuz(null, message);
        if (p.get("message") == null || p.get("message").trim().isEmpty()) {
            return discuz(null, BackendServer.discuzMessage("report_reason_message", "请填写举报理由"));
        }
        for (JSONObject report : forumReports) {
            if (report.getString("rid").equals(p.get("rid")) && report.getString("uid").equals(call.session.uid)) {
                return discuz(null, BackendServer.discuzMessage("report_received", "您已经举报过此帖，请等待管理员处理"));
            }
        }
        JSONObject report = new JSONObject();
        report.put("uid", call.session.uid);
        report.put("rtype", p.get("rtype"));
        report.put("rid", p.get("rid"));
        report.put("fid", p.get("fid"));
        report.put("message", p.get("message").trim());
        forumReports.add(0, report);
        return discuz(null, BackendServer.discuzMessage("report_succeed", "举报成功，感谢您的参与"));
    }

    /** A moderator's (here the administrator's) deletion of threads. */
    private JSONObject moderate(BackendServer.Call call) {
        JSONObject message = refused(call);
        if (message != null) return discuz(null, message);
        if (!"1".equals(server.members.get(call.session.uid).groupid)) {
            return discuz(null, BackendServer.discuzMessage("admin_nopermission", "抱歉，您没有权限进行此操作"));
        }
        JSONObject thread = thread(call.params.get("moderate[]"));
        if (thread == null || !"delete".equals(call.params.get("operations[]"))) {
            return discuz(null, BackendServer.discuzMessage("admin_moderate_invalid", "抱歉，您没有选择要操作的主题"));
        }
        threads.remove(thread);
        posts.remove(thread.getString("tid"));
        return discuz(null, BackendServer.discuzMessage("admin_succeed", "操作成功"));
    }

    /** The tips given to a thread. */
    private JSONObject rewardList(String tid) {
        JSONObject names = server.site.getJSONObject("side");
        JSONObject answer = new JSONObject();
        answer.put("coinName", names.getString("coinName"));
        answer.put("cashName", names.getString("cashName"));
        JSONArray list = new JSONArray();
        for (JSONObject tip : tips) if (tip.getString("tid").equals(tid)) list.add(tip);
        answer.put("list", list);
        return answer;
    }

    /** A tip to a thread's author, paid from the coin or cash balance (0.1 at least). */
    private JSONObject reward(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return BackendServer.discuzMessage("login", "请先登录");
        JSONObject thread = thread(call.params.get("tid"));
        if (thread == null) return BackendServer.discuzMessage("error", "线报不存在");
        long cents;
        try {
            cents = BackendServer.cents(call.params.get("reward"));
        } catch (RuntimeException e) {
            return BackendServer.discuzMessage("error", "请输入正确的打赏金额");
        }
        if (cents < 10) return BackendServer.discuzMessage("error", "打赏金额0.1元起");
        boolean cash = "cash".equals(call.params.get("coinType"));
        long[] mine = cash ? server.cash(call.session.uid) : server.wallet(call.session.uid);
        if (mine[0] < cents) return BackendServer.discuzMessage("credit", "余额不足，请先充值");
        server.bank.book(call.session.uid, cash ? 1 : 0, -cents, "打赏", thread.getString("subject"));
        server.bank.book(thread.getString("authorid"), cash ? 1 : 0, cents, "收到打赏", thread.getString("subject"));
        JSONObject tip = new JSONObject();
        tip.put("tid", thread.getString("tid"));
        tip.put("uid", call.session.uid);
        tip.put("reward", BackendServer.money(cents));
        tip.put("unionTaskId", "0");
        tip.put("unionTaskTitle", "");
        tips.add(0, tip);
        return BackendServer.discuzMessage("success", "打赏成功");
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Days gone by are shared out: those who clocked in split their day's stakes, the others lose theirs. */
    private void settleClocks() {
        Map<String, long[]> days = new HashMap<>(); // day: pool, signed
        for (JSONObject clock : clocks) {
            if (clock.getString("day").equals(today())) continue;
            if (!days.containsKey(clock.getString("day"))) days.put(clock.getString("day"), new long[2]);
            long[] day = days.get(clock.getString("day"));
            day[0] += clock.getLongValue("money");
            if (!clock.getString("status").equals("0") && !clock.getString("status").equals("3")) day[1]++;
        }
        for (JSONObject clock : clocks) {
            if (!clock.getString("status").matches("[01]") || clock.getString("day").equals(today())) continue;
            long[] day = days.get(clock.getString("day"));
            if (clock.getString("status").equals("0")) {
                clock.put("status", "3");
            } else {
                clock.put("income", day[0] / day[1]);
                clock.put("status", "2");
                server.bank.book(clock.getString("uid"), 0, day[0] / day[1], "打卡奖励", clock.getString("day"));
            }
        }
    }

    private JSONObject clockOf(String uid) {
        for (JSONObject clock : clocks) {
            if (clock.getString("uid").equals(uid) && clock.getString("day").equals(today())) return clock;
        }
        return null;
    }

    /** Joining today's challenge: the stake is paid from the member's 金币 (the coin market's wallet). */
    private JSONObject clockJoin(BackendServer.Call call) {
        settleClocks();
        if (call.session.uid.equals("0")) return BackendServer.message("login", "请先登录");
        if (clockOf(call.session.uid) != null) return BackendServer.message("error", "今天已参与挑战，请记得准时打卡");
        long stake = BackendServer.cents(server.site.getJSONObject("clock").getString("stake"));
        long[] wallet = server.wallet(call.session.uid);
        if (wallet[0] < stake) return BackendServer.message("money", "余额不足，请先充值");
        server.bank.book(call.session.uid, 0, -stake, "参与挑战", today());
        JSONObject clock = new JSONObject();
        clock.put("uid", call.session.uid);
        clock.put("day", today());
        clock.put("money", stake);
        clock.put("income", 0L);
        clock.put("clocktime", String.valueOf(now()));
        clock.put("status", "0");
        clocks.add(0, clock);
        return BackendServer.message("success", "参与成功，支付" + BackendServer.money(stake));
    }

    /** Clocking in, for those who joined today, before the site's end time. */
    private JSONObject clockSign(String uid) {
        settleClocks();
        JSONObject setting = server.site.getJSONObject("clock");
        if (uid == null || !server.members.containsKey(uid)) return BackendServer.message("login", "请先登录");
        JSONObject clock = clockOf(uid);
        if (clock == null) return BackendServer.message("error", "您还没有参与今天的挑战");
        if (!clock.getString("status").equals("0")) return BackendServer.message("error", "今天已经" + setting.getString("clockAction") + "了");
        if (new SimpleDateFormat("HH:mm").format(new Date()).compareTo(setting.getString("endTime")) >= 0) {
            return BackendServer.message("error", "已过" + setting.getString("clockAction") + "时间");
        }
        clock.put("status", "1");
        clock.put("clocktime", String.valueOf(now()));
        return BackendServer.message("success", setting.getString("clockAction") + "成功");
    }

    /** Today's pool, joiners and clock-ins; with logs, the member's own stakes, income and records instead. */
    private JSONObject clockData(String uid, boolean logs) {
        settleClocks();
        JSONObject setting = server.site.getJSONObject("clock");
        if (logs && (uid == null || !server.members.containsKey(uid))) return BackendServer.message("login", "请先登录");
        long invest = 0, income = 0, count = 0;
        JSONArray list = new JSONArray();
        for (JSONObject clock : clocks) {
            if (logs ? !clock.getString("uid").equals(uid) : !clock.getString("day").equals(today())) continue;
            invest += clock.getLongValue("money");
            income += clock.getLongValue("income");
            if (clock.getString("status").matches("[12]")) count++;
            JSONObject row = new JSONObject();
            row.put("clocktime", clock.getString("clocktime"));
            row.put("status", clock.getString("status"));
            row.put("money", BackendServer.money(clock.getLongValue("money")));
            row.put("income", BackendServer.money(clock.getLongValue("income")));
            list.add(row);
        }
        JSONObject data = new JSONObject();
        data.put("investCount", BackendServer.money(invest));
        data.put("incomeCount", BackendServer.money(income));
        data.put("clockCount", String.valueOf(count));
        data.put("clockAction", setting.getString("clockAction"));
        data.put("endTime", setting.getString("endTime"));
        if (logs) data.put("clockLogs", list);
        JSONObject answer = BackendServer.message("success", "");
        answer.put("data", data);
        return answer;
    }

    private JSONObject packet(String pid) {
        for (JSONObject packet : packets) if (packet.getString("pid").equals(pid)) return packet;
        return null;
    }

    /** A task's poster sends a packet (money split into num) for its workers or sharers, paid from the 金币 with the site's fee (at least 1 元). */
    private JSONObject packetPost(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if (call.session.uid.equals("0")) return BackendServer.discuzMessage("login", "请先登录");
        if (!call.session.formhash.equals(p.get("formhash"))) return BackendServer.discuzMessage("error", "表单验证串不符");
        long cents;
        int num;
        try {
            cents = BackendServer.cents(p.get("money"));
            num = Integer.parseInt(p.get("num"));
        } catch (RuntimeException e) {
            return BackendServer.discuzMessage("error", "请输入正确的红包金额和数量");
        }
        if (num <= 0 || cents < num) return BackendServer.discuzMessage("error", "每个红包至少0.01元");
        long[] wallet = server.wallet(call.session.uid);
        long fee = Math.max(cents * server.site.getJSONObject("taskMoney").getIntValue("packetFee") / 100, 100);
        if (wallet[0] < cents + fee) return BackendServer.discuzMessage("credit", "余额不足，请先充值");
        server.bank.book(call.session.uid, 0, -(cents + fee), "发红包", p.get("taskTitle"));
        JSONObject packet = newPacket(call.session.uid, server.members.get(call.session.uid).username, "share".equals(p.get("mode")) ? "share" : "complete",
                p.get("taskId"), p.get("taskTitle"), cents, num);
        JSONObject task = server.taskArea.task(p.get("taskId"));
        if (task != null) {
            task.put("pid", packet.getString("pid")); // the hall's packet mark opens this packet
            task.put("packetCount", String.valueOf(task.getIntValue("packetCount") + 1));
        }
        return BackendServer.discuzMessage("success", "红包发布成功");
    }

    private JSONObject newPacket(String uid, String username, String mode, String taskId, String taskTitle, long cents, int num) {
        JSONObject packet = new JSONObject();
        packet.put("pid", String.valueOf(packets.size() + 1));
        packet.put("uid", uid);
        packet.put("username", username);
        packet.put("mode", mode);
        packet.put("taskId", taskId);
        packet.put("taskTitle", taskTitle);
        packet.put("money", BackendServer.money(cents));
        packet.put("num", String.valueOf(num));
        packet.put("left", cents);
        packet.put("surplus", num);
        packet.put("dateline", String.valueOf(now()));
        packet.put("opens", new JSONArray());
        packets.add(0, packet);
        return packet;
    }

    /** The chain game's round being opened, or null. */
    private JSONObject chainRound() {
        for (JSONObject packet : packets) if (packet.getString("mode").equals("chain") && packet.getIntValue("surplus") > 0) return packet;
        return null;
    }

    /** With the chain mode on, a round is always open; its money comes from the pool as far as the pool holds it. */
    private void chainNext() {
        JSONObject setting = server.site.getJSONObject("packet");
        long bonus = BackendServer.cents(setting.getString("bonusMoney"));
        if (!setting.getString("chainMode").equals("1") || chainRound() != null) return;
        chainPool -= Math.min(chainPool, bonus);
        newPacket("0", "红包接龙", "chain", "0", "", bonus, setting.getIntValue("bonusNum"));
    }

    /** Joining the chain game: packageMoney into the pool, paid in cash or in 金币 at extract a yuan. */
    private JSONObject chainJoin(BackendServer.Call call) {
        JSONObject setting = server.site.getJSONObject("packet");
        String uid = call.session.uid;
        if (uid.equals("0")) return BackendServer.discuzMessage("login", "请先登录");
        if (!call.session.formhash.equals(call.params.get("formhash"))) return BackendServer.discuzMessage("error", "表单验证串不符");
        if (!setting.getString("chainMode").equals("1")) return BackendServer.discuzMessage("error", "红包接龙未开启");
        if (players.contains(uid)) return BackendServer.discuzMessage("error", "您已经在游戏中了");
        long money = BackendServer.cents(setting.getString("packageMoney"));
        boolean cash = setting.getString("payCash").equals(call.params.get("coinType"));
        long[] purse = cash ? server.cash(uid) : server.wallet(uid);
        long cost = cash ? money : money * setting.getIntValue("extract");
        if (purse[0] < cost) return BackendServer.discuzMessage("credit", "余额不足，请先充值");
        server.bank.book(uid, cash ? 1 : 0, -cost, "红包接龙", "");
        chainPool += money;
        players.add(uid);
        chainNext();
        return BackendServer.discuzMessage("success", "加入成功");
    }

    /** The chain game's rules page: the pool, the round and the price of a place. */
    private JSONObject chainInit(String uid) {
        JSONObject setting = server.site.getJSONObject("packet");
        chainNext();
        JSONObject round = chainRound();
        JSONObject answer = new JSONObject();
        answer.put("uid", uid);
        answer.put("allMoney", BackendServer.money(chainPool));
        answer.put("surplusNum", round == null ? "0" : round.getString("surplus"));
        answer.put("bonusMoney", setting.getString("bonusMoney"));
        answer.put("bonusNum", setting.getString("bonusNum"));
        answer.put("packageMoney", BackendServer.cents(setting.getString("packageMoney")) / 100);
        return answer;
    }

    private static JSONObject opened(JSONObject packet, String uid) {
        for (Object open : packet.getJSONArray("opens")) {
            if (((JSONObject) open).getString("uid").equals(uid)) return (JSONObject) open;
        }
        return null;
    }

    /** The hall: the packets of one mode (mine: the member's own), with the chain game's settings and purses. */
    private JSONObject packetList(BackendServer.Call call) {
        JSONObject setting = server.site.getJSONObject("packet");
        String uid = call.session.uid;
        String mode = setting.getString("chainMode").equals("1") ? "chain" : call.params.get("mode");
        List<JSONObject> list = new ArrayList<>();
        chainNext();
        JSONObject round = chainRound();
        for (JSONObject packet : packets) {
            if (!("mine".equals(mode) ? packet.getString("uid").equals(uid) : packet.getString("mode").equals(mode))) continue;
            JSONObject row = new JSONObject();
            for (String key : new String[]{"pid", "uid", "username", "mode", "taskId", "taskTitle", "money", "num", "dateline"}) {
                row.put(key, packet.getString(key));
            }
            row.put("bonus", packet.getIntValue("surplus") > 0 && opened(packet, uid) == null ? 1 : 0);
            row.put("bonustime", 0);
            list.add(row);
        }
        long[] wallet = uid.equals("0") ? new long[2] : server.wallet(uid);
        JSONObject answer = (JSONObject) setting.clone();
        answer.put("packageMoney", BackendServer.cents(setting.getString("packageMoney")) / 100);
        answer.put("isOpen", round != null && opened(round, uid) != null ? "1" : "0");
        answer.put("alreadyJoin", players.contains(uid) ? "1" : "0");
        answer.put("payCoinName", server.site.getJSONObject("coin").getString("payCoinName"));
        answer.put("payCoinNum", BackendServer.money(wallet[0]));
        answer.put("payCashNum", BackendServer.money(uid.equals("0") ? 0 : server.cash(uid)[0]));
        answer.put("list", BackendServer.page(list, call.params.get("page")));
        return answer;
    }

    /** Whether the member may open the packet. A task packet wants the member's work on its task passed. */
    private JSONObject packetStatus(String uid, JSONObject packet) {
        if (uid.equals("0")) return BackendServer.discuzMessage("login", "请先登录");
        if (packet == null) return BackendServer.discuzMessage("error", "红包不存在");
        if (opened(packet, uid) != null) return BackendServer.discuzMessage("robbed", "您已经领过这个红包了");
        if (packet.getIntValue("surplus") == 0) return BackendServer.discuzMessage("empty", "红包已经派完了");
        if (packet.getString("mode").equals("chain") && !players.contains(uid)) return BackendServer.discuzMessage("notJoin", "请先加入红包接龙");
        if (packet.getString("mode").equals("complete") && !server.taskArea.passed(uid, packet.getString("taskId"))) {
            return BackendServer.discuzMessage("notComplete", "完成悬赏后才能领取红包");
        }
        return BackendServer.discuzMessage("success", "可以领取");
    }

    /**
     * Opening: a random share (the last takes what is left), paid into the 金币; a chain round's into
     * cash, and when it is all opened the biggest share leaves the game and the next round starts.
     */
    private JSONObject packetOpen(BackendServer.Call call) {
        Map<String, String> p = call.params;
        JSONObject packet = packet(p.get("pid"));
        String uid = call.session.uid;
        if (!uid.equals("0") && !call.session.formhash.equals(p.get("formhash"))) return BackendServer.discuzMessage("error", "表单验证串不符");
        if (!uid.equals("0") && !BackendServer.md5(uid + p.get("pid") + "SIGN_SALT_PLACEHOLDER").equals(p.get("sign"))) {
            return BackendServer.discuzMessage("error", "签名错误");
        }
        JSONObject status = packetStatus(uid, packet);
        if (!status.getString("messageval").equals("success")) return status;
        long left = packet.getLongValue("left");
        int surplus = packet.getIntValue("surplus");
        long cents = surplus == 1 ? left : 1 + (long) (server.random.nextDouble() * (left / surplus * 2 - 1));
        cents = Math.min(cents, left - (surplus - 1));
        packet.put("left", left - cents);
        packet.put("surplus", surplus - 1);
        boolean chain = packet.getString("mode").equals("chain");
        server.bank.book(uid, chain ? 1 : 0, cents, "抢红包", packet.getString("taskTitle"));
        JSONObject open = new JSONObject();
        open.put("uid", uid);
        open.put("username", server.members.get(uid).username);
        open.put("income", BackendServer.money(cents));
        open.put("opentime", String.valueOf(now()));
        open.put("lucky", "0");
        packet.getJSONArray("opens").add(0, open);
        if (chain && surplus == 1) {
            JSONObject lucky = open;
            for (Object one : packet.getJSONArray("opens")) {
                if (BackendServer.cents(((JSONObject) one).getString("income")) > BackendServer.cents(lucky.getString("income"))) lucky = (JSONObject) one;
            }
            lucky.put("lucky", "1");
            players.remove(lucky.getString("uid"));
            chainNext();
        }
        return BackendServer.discuzMessage("success", "恭喜您抢到" + BackendServer.money(cents) + "元");
    }

    /** A packet's details: its sender, the member's share and who opened it. */
    private JSONObject packetLogs(BackendServer.Call call) {
        JSONObject packet = packet(call.params.get("pid"));
        for (int i = 0; packet == null && "last".equals(call.params.get("pid")) && i < packets.size(); i++) {
            if (packets.get(i).getString("mode").equals("chain") && packets.get(i).getIntValue("surplus") == 0) packet = packets.get(i);
        }
        if (packet == null) return BackendServer.discuzMessage("error", "红包不存在");
        JSONObject mine = opened(packet, call.session.uid);
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"uid", "username", "money", "mode"}) answer.put(key, packet.getString(key));
        answer.put("myIncome", mine == null ? "0" : mine.getString("income"));
        // a chain round pays into cash, the other packets into the 金币 (packetOpen)
        answer.put("coinCashName", packet.getString("mode").equals("chain") ? server.site.getJSONObject("packet").getString("payCashName")
                : server.site.getJSONObject("coin").getString("payCoinName"));
        answer.put("robbedNum", packet.getJSONArray("opens").size());
        answer.put("surplusNum", packet.getIntValue("surplus"));
        answer.put("step", new JSONArray());
        List<JSONObject> opens = new ArrayList<>();
        for (Object open : packet.getJSONArray("opens")) opens.add((JSONObject) open);
        answer.put("log", BackendServer.page(opens, call.params.get("page")));
        return answer;
    }

    private JSONObject ad(String aid) {
        for (JSONObject ad : ads) if (ad.getString("aid").equals(aid)) return ad;
        return null;
    }

    /** A browse ad or share post: price times num paid from the 金币 (coinType 1) or cash (2). */
    private JSONObject adPost(BackendServer.Call call, String kind) {
        Map<String, String> p = call.params;
        JSONObject setting = server.site.getJSONObject("browse");
        if (call.session.uid.equals("0")) return BackendServer.message("login", "请先登录");
        if (p.get("title") == null || p.get("title").trim().isEmpty()) return BackendServer.message("error", "标题不能为空");
        long price;
        int num;
        try {
            price = BackendServer.cents(p.get("price"));
            num = Integer.parseInt(p.get("num"));
        } catch (RuntimeException e) {
            return BackendServer.message("error", "请输入正确的价格和数量");
        }
        JSONObject least = setting.getJSONObject(kind);
        if (price < BackendServer.cents(least.getString("price"))) return BackendServer.message("error", "价格" + least.getString("price") + "元起");
        if (num < least.getIntValue("num")) return BackendServer.message("error", "数量" + least.getIntValue("num") + "起");
        boolean cash = "2".equals(p.get("coinType"));
        long[] purse = cash ? server.cash(call.session.uid) : server.wallet(call.session.uid);
        if (purse[0] < price * num) return BackendServer.message("money", "余额不足，请先充值");
        server.bank.book(call.session.uid, cash ? 1 : 0, -price * num, "浏览广告", p.get("title"));
        JSONObject ad = new JSONObject();
        ad.put("aid", String.valueOf(ads.size() + 1));
        ad.put("kind", kind);
        ad.put("uid", call.session.uid);
        ad.put("appid", "2");
        ad.put("tid", p.get("tid") == null ? "0" : p.get("tid"));
        for (String key : new String[]{"title", "text", "url"}) ad.put(key, p.get(key) == null ? "" : p.get(key));
        ad.put("pic", p.get("pic") == null ? "" : p.get("pic"));
        ad.put("price", BackendServer.money(price));
        ad.put("num", String.valueOf(num));
        ad.put("cash", cash);
        ad.put("endtime", "0");
        ad.put("dateline", String.valueOf(now()));
        ad.put("viewers", new JSONArray());
        ad.put("views", new JSONArray());
        ads.add(0, ad);
        return BackendServer.message("success", "发布成功！");
    }

    private JSONObject adRow(JSONObject ad, String uid) {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"aid", "tid", "uid", "appid", "title", "text", "pic", "url", "price", "num", "endtime", "dateline"}) {
            row.put(key, ad.getString(key));
        }
        row.put("already", ad.getJSONArray("viewers").contains(uid) ? "1" : "0");
        return row;
    }

    /** The running browse ads of others (mode all), or the member's own (mine). */
    private JSONObject adList(String uid, String mode, String page) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject ad : ads) {
            if (!ad.getString("kind").equals("browse")) continue;
            boolean mine = ad.getString("uid").equals(uid);
            if ("mine".equals(mode) ? mine : ad.getString("endtime").equals("0")) list.add(adRow(ad, uid));
        }
        JSONObject answer = BackendServer.message("success", "");
        answer.put("data", BackendServer.page(list, page == null ? "1" : page));
        return answer;
    }

    private JSONArray adMine(String uid, String kind) {
        JSONArray list = new JSONArray();
        for (JSONObject ad : ads) if (ad.getString("kind").equals(kind) && ad.getString("uid").equals(uid)) list.add(adRow(ad, uid));
        return list;
    }

    /** Who viewed an ad and when, newest first. */
    private JSONObject adLogs(String aid, String page) {
        JSONObject ad = ad(aid);
        if (ad == null) return BackendServer.message("error", "广告不存在");
        List<JSONObject> views = new ArrayList<>();
        for (Object view : ad.getJSONArray("views")) views.add((JSONObject) view);
        JSONObject answer = BackendServer.message("success", "");
        answer.put("data", BackendServer.page(views, page == null ? "1" : page));
        return answer;
    }

    private static String token(String uid, String aid) {
        return BackendServer.md5(uid + "TOKEN_SALT_PLACEHOLDER" + aid);
    }

    /** After the countdown: the viewer earns the ad's price once, while views are left. */
    private JSONObject adCheck(BackendServer.Call call) {
        String uid = call.session.uid;
        JSONObject ad = ad(call.params.get("aid"));
        if (uid.equals("0")) return BackendServer.message("login", "请先登录");
        if (ad == null || !token(uid, ad.getString("aid")).equals(call.params.get("token"))) return BackendServer.message("error", "验证失败");
        if (ad.getJSONArray("viewers").contains(uid)) return BackendServer.message("free", "该任务已浏览");
        if (!ad.getString("endtime").equals("0") || ad.getIntValue("num") == 0) return BackendServer.message("error", "该浏览广告已经结束！");
        if (ad.getString("uid").equals(uid)) return BackendServer.message("error", "不能浏览自己的广告");
        ad.getJSONArray("viewers").add(uid);
        JSONObject view = new JSONObject();
        view.put("uid", uid);
        view.put("dateline", String.valueOf(now()));
        ad.getJSONArray("views").add(0, view);
        ad.put("num", String.valueOf(ad.getIntValue("num") - 1));
        if (ad.getIntValue("num") == 0) ad.put("endtime", String.valueOf(now()));
        server.bank.book(uid, 0, BackendServer.cents(ad.getString("price")), "浏览奖励", ad.getString("title"), "browse");
        return BackendServer.message("success", "浏览完成，奖励已发放！");
    }

    /** The owner's edit, pause/resume (stop) or delete (the views left are paid back). */
    private JSONObject adChange(BackendServer.Call call) {
        Map<String, String> p = call.params;
        String ac = p.get("ac");
        String uid = p.get("id").equals("yz_share:index") ? call.session.uid : p.get("uid");
        JSONObject ad = ad(p.get("aid"));
        if (uid == null || uid.equals("0")) return BackendServer.message("login", "请先登录");
        if (ad == null || !ad.getString("uid").equals(uid)) return BackendServer.message("error", "广告不存在");
        String token = ac.equals("stop") ? BackendServer.md5(uid + "2" + "TOKEN_SALT_PLACEHOLDER" + ad.getString("aid")) : token(uid, ad.getString("aid"));
        if (!token.equals(p.get("token"))) return BackendServer.message("error", "验证失败");
        switch (ac) {
            case "edit":
                if (p.get("title") == null || p.get("title").trim().isEmpty()) return BackendServer.message("error", "标题不能为空");
                for (String key : new String[]{"title", "text", "url", "tid", "pic"}) if (p.get(key) != null) ad.put(key, p.get(key));
                return BackendServer.message("success", "修改成功！");
            case "stop":
                if (!ad.getString("endtime").matches("[01]")) return BackendServer.message("error", "该浏览广告已经结束！");
                ad.put("endtime", ad.getString("endtime").equals("0") ? "1" : "0");
                return BackendServer.message("success", ad.getString("endtime").equals("1") ? "已暂停" : "已恢复");
            default:
                long back = BackendServer.cents(ad.getString("price")) * ad.getIntValue("num");
                server.bank.book(uid, ad.getBooleanValue("cash") ? 1 : 0, back, "浏览广告退回", ad.getString("title"));
                ads.remove(ad);
                return BackendServer.message("success", "删除成功，退回" + BackendServer.money(back) + "元");
        }
    }

    private JSONObject dailyApplied(String uid, String taskid) {
        for (JSONObject one : applied) {
            if (one.getString("uid").equals(uid) && one.getString("taskid").equals(taskid) && one.getString("day").equals(today())) return one;
        }
        return null;
    }

    /** How far the member is with an applied task: forum posts of its kind (thread or reply) made since applying, in percent. */
    private int dailyProgress(JSONObject task, JSONObject mine) {
        int made = 0;
        for (List<JSONObject> thread : posts.values()) {
            for (JSONObject post : thread) {
                boolean first = post.getString("first").equals("1");
                if (post.getString("authorid").equals(mine.getString("uid")) && post.getLongValue("time") >= mine.getLongValue("time")
                        && first == task.getString("action").equals("thread")) made++;
            }
        }
        return Math.min(100, made * 100 / task.getIntValue("num"));
    }

    /** The site's daily tasks (Discuz's task module): the lists by item, apply and draw, each once a day. */
    private JSONObject dailyTask(BackendServer.Call call) {
        Map<String, String> p = call.params;
        String uid = call.session.uid;
        JSONArray tasks = server.site.getJSONArray("dailyTasks");
        if (p.get("do") != null) {
            if (uid.equals("0")) return discuz(null, BackendServer.discuzMessage("to_login", "请先登录后再进行操作"));
            JSONObject task = null;
            for (Object one : tasks) if (((JSONObject) one).getString("taskid").equals(p.get("id"))) task = (JSONObject) one;
            if (task == null) return discuz(null, BackendServer.discuzMessage("task_nonexistence", "任务不存在"));
            JSONObject mine = dailyApplied(uid, task.getString("taskid"));
            if (p.get("do").equals("apply")) {
                if (mine != null) return discuz(null, BackendServer.discuzMessage("task_duplicate", "今天已经申请过该任务"));
                String related = task.getString("relatedtaskid");
                if (related != null && (dailyApplied(uid, related) == null || !dailyApplied(uid, related).getBooleanValue("drawn"))) {
                    return discuz(null, BackendServer.discuzMessage("task_relatedtask", "完成前面的任务，才能继续申请"));
                }
                mine = new JSONObject();
                mine.put("uid", uid);
                mine.put("taskid", task.getString("taskid"));
                mine.put("day", today());
                mine.put("time", now());
                mine.put("drawn", false);
                applied.add(mine);
                return discuz(null, BackendServer.discuzMessage("task_applied", "任务申请成功"));
            }
            if (mine == null) return discuz(null, BackendServer.discuzMessage("task_nonexistence", "您还没有申请该任务"));
            if (mine.getBooleanValue("drawn")) return discuz(null, BackendServer.discuzMessage("task_duplicate", "奖励已经领取过了"));
            if (dailyProgress(task, mine) < 100) return discuz(null, BackendServer.discuzMessage("task_doing", "您还没有完成该任务"));
            mine.put("drawn", true);
            server.bank.book(uid, 1, BackendServer.cents(task.getString("bonus")), "任务奖励", task.getString("name"));
            return discuz(null, BackendServer.discuzMessage("task_completed", "恭喜您，任务完成，奖励" + task.getString("bonus") + "元已发放"));
        }
        String item = p.get("item");
        JSONArray list = new JSONArray();
        for (Object one : tasks) {
            JSONObject task = (JSONObject) one;
            JSONObject mine = uid.equals("0") ? null : dailyApplied(uid, task.getString("taskid"));
            String state = mine == null ? "new" : mine.getBooleanValue("drawn") ? "done" : "doing";
            if (!state.equals(item)) continue;
            JSONObject row = new JSONObject();
            for (String key : new String[]{"taskid", "name", "icon", "bonus"}) row.put(key, task.getString(key));
            row.put("csc", mine == null ? "0" : String.valueOf(dailyProgress(task, mine)));
            list.add(row);
        }
        JSONObject variables = variables(call);
        variables.put("tasklist", list);
        return discuz(variables, null);
    }

    /**
     * 全民分红: the day's pool from the site, shared by 牛毛: the newcomer rewards taken and one for
     * each of a member's joins that passed. A member takes their share once a day, into cash; twice
     * the share, as far as the pool holds, with doubleAction signed md5(uid + salt + yyyyMMdd).
     */
    private JSONObject miner(BackendServer.Call call) {
        JSONObject setting = server.site.getJSONObject("miner");
        String uid = call.session.uid;
        long pool = BackendServer.cents(setting.getString("bonusMoney")), paid = 0, mine = -1;
        for (JSONObject claim : dividends) {
            if (!claim.getString("day").equals(today())) continue;
            paid += claim.getLongValue("cents");
            if (claim.getString("uid").equals(uid)) mine = 0;
        }
        long power = uid.equals("0") ? 0 : server.taskArea.passedCount(uid) + server.social.newcomerMiners(uid);
        long all = server.taskArea.passedCount(null) + server.social.newcomerMiners(null);
        if (mine < 0) mine = power == 0 ? 0 : Math.min(pool - paid, pool * power / all);
        if (call.params.get("ac").equals("get")) {
            if (uid.equals("0")) return BackendServer.discuzMessage("login", "请先登录");
            if (!call.session.formhash.equals(call.params.get("formhash"))) return BackendServer.discuzMessage("error", "表单验证串不符");
            if (mine == 0) return BackendServer.discuzMessage("error", "暂无分红可领取");
            if ("true".equals(call.params.get("doubleAction"))) {
                String sign = BackendServer.md5(uid + server.site.getJSONObject("bank").getString("signSalt") + new SimpleDateFormat("yyyyMMdd").format(new Date()));
                if (!sign.equals(call.params.get("sign"))) return BackendServer.discuzMessage("error", "签名错误");
                mine = Math.min(pool - paid, mine * 2);
            }
            JSONObject claim = new JSONObject();
            claim.put("uid", uid);
            claim.put("day", today());
            claim.put("cents", mine);
            claim.put("dateline", now());
            dividends.add(0, claim);
            server.bank.book(uid, 1, mine, "全民分红", setting.getString("minerName") + " " + power, "bonus");
            return BackendServer.discuzMessage("success", "领取成功，分红" + BackendServer.money(mine) + "元已发放");
        }
        JSONArray log = new JSONArray();
        for (JSONObject claim : dividends) {
            if (!claim.getString("uid").equals(uid)) continue;
            JSONObject row = new JSONObject();
            row.put("uid", uid);
            row.put("title", "领取分红 " + BackendServer.money(claim.getLongValue("cents")) + " 元");
            row.put("dateline", date(claim.getLongValue("dateline")));
            log.add(row);
        }
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, setting.getIntValue("hour"));
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DATE, 1);
        JSONObject answer = (JSONObject) setting.clone();
        answer.put("uid", call.session.uid);
        answer.put("bonusSurplus", BackendServer.money(pool - paid));
        answer.put("minerCount", String.valueOf(power));
        answer.put("outputNum", mine == 0 ? "0" : BackendServer.money(mine));
        answer.put("timer", (int) ((next.getTimeInMillis() - System.currentTimeMillis()) / 1000));
        answer.put("log", log);
        return answer;
    }
}
