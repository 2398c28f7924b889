package com.telsalia.task.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the site's task plugin (yz_task): posting a task paid from the poster's money,
 * the admin's review, the hall, joining, proofs and their audit, the poster's management, and the
 * picture uploads (forumupload) that steps and proofs carry. Tasks are BackendServer's `tasks`
 * (TaskRewardData); a join (a "log") is kept here with its own lid and status:
 * 4 joined, 3 submitted, 1 failed, 2 timed out, 0 passed.
 */
class TaskArea implements BackendServer.Area {

    private final BackendServer site;
    /** Joins, newest first. */
    final List<JSONObject> logs = new ArrayList<>();
    /** Uploaded pictures: path → bytes, and each member's as {aid, attachment}, newest first. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, List<JSONObject>> attachments = new HashMap<>();
    private int lids;
    /** The tids each member viewed, newest first. */
    private final Map<String, List<String>> viewed = new HashMap<>();

    TaskArea(BackendServer site) {
        this.site = site;
    }

    @Override
    public Object route(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if ("forumupload".equals(p.get("module"))) return upload(call);
        switch (p.get("id") + "&" + p.get("ac")) {
            case "yz_task:index&post":
                return post(call);
            case "yz_task:index&list":
                return hall(call);
            case "yz_task:index&view":
                JSONObject seen = task(p.get("tid"));
                if (seen != null) seen.put("browse", String.valueOf(seen.getIntValue("browse") + 1)); // each view counts (浏览)
                return view(call, seen);
            case "yz_task:index&join":
                return join(call);
            case "yz_task:index&collect":
                return collect(call);
            case "yz_task:index&attach":
                return attachList(call, "");
            case "yz_base:index&attach":
                return attachList(call, site.url() + "/");
            case "yz_task:index&audits":
                return audits(call);
            case "yz_task:manage&audit":
                return audit(call);
            case "yz_task:index&mines":
            case "yz_task:manage&ing":
                return mines(call);
            case "yz_task:manage&list":
                return manageList(call);
            case "yz_task:manage&over":
                return over(call);
            case "yz_task:manage&radio":
                return radio(call);
            case "yz_task:manage&close":
                return close(call);
            case "yz_task:admin&adminAudit":
                return adminAudit(call);
            case "yz_task:index&reports":
                return reportList(call);
            case "yz_task:manage&plea":
                return plea(call);
            case "yz_task:index&cancel":
            case "yz_task:admin&win":
            case "yz_task:admin&invalid":
                return settle(call);
            case "yz_task:manage&auditView":
                return auditView(call);
            case "yz_task:list&forum":
                return forum(call);
            case "yz_task:manage&share":
                return share(call);
            case "yz_task:comment&data":
                return extend(call);
            case "yz_task:history&add":
            case "yz_task:history&list":
                return history(call);
            case "yz_task:index&search":
                return search(call);
            case "yz_task:index&edit":
                return edit(call);
            case "yz_task:index&logs":
                return logList(call);
            case "yz_task:index&count":
                return count(call);
            case "yz_task:manage&addNum":
            case "yz_task:manage&addReward":
            case "yz_task:manage&addDeposit":
                return add(call);
            case "yz_task:admin&export":
                return export(call);
            case "yz_task:manage&top":
                return top(call);
            case "yz_task:manage&refresh":
                return refresh(call);
            case "yz_api:browse&post":
                // The management centre's exposure sends a tid and no price; the other ads are SideArea's.
                return p.get("tid") != null && p.get("price") == null ? exposure(call) : null;
        }
        return null;
    }

    /** Whether uid's submission to task tid has passed its audit. */
    boolean passed(String uid, String tid) {
        for (JSONObject log : logs) {
            if (log.getString("uid").equals(uid) && log.getString("tid").equals(tid) && log.getString("status").equals("0")) return true;
        }
        return false;
    }

    /** How many of uid's joins passed (all members' with uid null). */
    int passedCount(String uid) {
        int n = 0;
        for (JSONObject log : logs) if ((uid == null || log.getString("uid").equals(uid)) && log.getString("status").equals("0")) n++;
        return n;
    }

    /**
     * Takes cents from the recharge (the pay coin of the server's wallet) first, then the cash
     * balance, booking each part as title (text under it); false (and nothing taken) when short.
     */
    private boolean pay(String uid, long cents, String title, String text) {
        long[] recharge = site.wallet(uid), cash = site.cash(uid);
        if (recharge[0] + cash[0] < cents) return false;
        long fromRecharge = Math.min(recharge[0], cents);
        if (fromRecharge > 0) site.bank.book(uid, 0, -fromRecharge, title, text);
        if (cents > fromRecharge) site.bank.book(uid, 1, fromRecharge - cents, title, text);
        return true;
    }

    private static JSONObject msg(String val, String str) {
        return BackendServer.discuzMessage(val, str);
    }

    JSONObject task(String tid) {
        for (JSONObject task : site.tasks) if (task.getString("tid").equals(tid)) return task;
        return null;
    }

    private JSONObject log(String lid) {
        for (JSONObject log : logs) if (log.getString("lid").equals(lid)) return log;
        return null;
    }

    private boolean admin(BackendServer.Call call) {
        BackendServer.Member me = site.members.get(call.session.uid);
        return me != null && me.groupid.equals("1");
    }

    private static long fen(String money) {
        return money == null || money.isEmpty() ? 0 : BackendServer.cents(money);
    }

    /** What posting num places at reward (plus deposit) each costs, with the site's service fee on each place. */
    private long cost(long perPlace, int num) {
        return (perPlace + perPlace * site.site.getJSONObject("taskVar").getIntValue("service") / 100) * num;
    }

    /** Brings a task's counts up to date from its logs. */
    private void recount(JSONObject task) {
        int pass = 0, failed = 0, ing = 0, audit = 0;
        for (JSONObject log : logs) {
            if (!log.getString("tid").equals(task.getString("tid"))) continue;
            switch (log.getString("status")) {
                case "0": pass++; break;
                case "1": failed++; break;
                case "3": audit++; break;
                case "4": ing++; break;
            }
        }
        task.put("pass", String.valueOf(pass));
        task.put("failed", String.valueOf(failed));
        task.put("ingCount", String.valueOf(ing));
        task.put("auditCount", String.valueOf(audit));
    }

    /** The site's download page, which opens the task in the app. */
    private String downUrl(JSONObject task) {
        return site.url() + "/plugin.php?id=yz_base:download&taskid=" + task.getString("tid");
    }

    private int open(JSONObject task) {
        return task.getIntValue("num") - task.getIntValue("pass") - task.getIntValue("ingCount") - task.getIntValue("auditCount");
    }

    /** Publishing: the steps and base values of PostTaskStepActivity, paid at once; the task waits for review (status 2). */
    private JSONObject post(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        if (!call.session.formhash.equals(p.get("formhash"))) return msg("error", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        JSONObject var = site.site.getJSONObject("taskVar");
        String typeNumber = p.get("taskTypeNumber");
        JSONObject rewards = var.getJSONObject("reward");
        long reward, deposit;
        int num, steps;
        try {
            reward = fen(p.get("reward"));
            deposit = fen(p.get("deposit"));
            num = Integer.parseInt(p.get("num"));
            steps = Integer.parseInt(p.get("stepCount"));
        } catch (RuntimeException e) {
            return msg("error", "请输入正确的悬赏单价和名额");
        }
        if (num < var.getIntValue("num")) return msg("error", "悬赏名额最少" + var.getString("num") + "人");
        if (reward < fen(rewards.getString(rewards.containsKey(typeNumber) ? typeNumber : "0"))) return msg("error", "悬赏单价过低");
        if (empty(p.get("title")) || empty(p.get("className"))) return msg("error", "悬赏标题和项目名称不能为空");
        JSONArray step = new JSONArray();
        for (int i = 0; i < steps; i++) {
            JSONObject s = new JSONObject();
            for (String key : new String[]{"stepType", "stepName", "title", "url", "data", "pic"}) {
                if (p.get(key + i) != null) s.put(key, p.get(key + i));
            }
            s.put("step", String.valueOf(i));
            step.add(s);
        }
        if (steps == 0) return msg("error", "没有添加步骤！");
        long total = cost(reward + deposit, num);
        if (!pay(call.session.uid, total, "发布悬赏", p.get("title"))) {
            return msg("money", "余额不足，发布需要 " + BackendServer.money(total) + " 元，请先充值！");
        }
        JSONObject task = new JSONObject();
        task.put("tid", String.valueOf(site.tasks.size() + 1));
        task.put("uid", call.session.uid);
        task.put("username", site.members.get(call.session.uid).username);
        for (String key : new String[]{"title", "className", "isRepeat", "auditLimit", "submitLimit", "endTime"}) task.put(key, p.get(key));
        task.put("type", p.get("taskType"));
        task.put("taskTypeNumber", typeNumber);
        task.put("reward", BackendServer.money(reward));
        task.put("money", BackendServer.money(cost(reward, 1))); // the unit price: the reward and the service fee
        task.put("deposit", String.valueOf(deposit / 100)); // whole yuan, as the screens read it
        task.put("num", String.valueOf(num));
        task.put("status", "2");
        task.put("reason", "");
        task.put("text", "");
        task.put("taskLimit", "0");
        task.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        for (String zero : new String[]{"pid", "viper", "rewardCredit", "browse", "browseCount", "packetCount", "shareTime", "topTime", "repeatClass", "isRefresh"}) {
            task.put(zero, "0");
        }
        task.put("step", step);
        recount(task);
        site.tasks.add(0, task);
        return msg("success", "发布成功，等待审核！");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The admin's review of a posted task (pass with the corrected project and type, fail with a reason, close). */
    private JSONObject adminAudit(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        if (!admin(call)) return msg("error", "没有管理权限！");
        JSONObject task = task(p.get("tid"));
        if (task == null) return msg("error", "任务不存在");
        switch (String.valueOf(p.get("result"))) {
            case "pass":
                if (!task.getString("status").equals("2")) return msg("error", "任务不在审核中");
                task.put("className", p.get("reason"));
                task.put("type", p.get("type"));
                task.put("status", "4");
                return msg("success", "审核通过，任务已上架！");
            case "fail":
                refund(task);
                task.put("status", "1");
                task.put("reason", p.get("reason"));
                return msg("success", "已打回任务！");
            case "close":
            case "close2":
                task.put("status", "0");
                task.put("reason", p.get("reason"));
                return msg("success", "任务已下架！");
        }
        return msg("error", "操作类型不正确");
    }

    /** Gives the poster back what the places no one holds or has passed cost. */
    private void refund(JSONObject task) {
        recount(task);
        long back = (fen(task.getString("reward")) + fen(task.getString("deposit"))) * Math.max(0, open(task));
        site.bank.book(task.getString("uid"), 0, back, "悬赏退回", task.getString("title"));
        task.put("num", String.valueOf(task.getIntValue("num") - Math.max(0, open(task))));
    }

    /** The hall: running tasks with places left, by the list's order and type filter; pinned ones first, last pinned on top. */
    Object hall(BackendServer.Call call) {
        Map<String, String> p = call.params;
        autoRefresh();
        String order = p.get("order") == null ? "default" : p.get("order");
        String type = p.get("taskType");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject task : site.tasks) {
            if (!task.getString("status").equals("4") || open(task) <= 0) continue;
            int code = task.getIntValue("taskTypeNumber");
            if (order.equals("simple") && (code < 6 || code > 9)) continue;
            if (order.equals("flow") && code != 10) continue;
            if (order.equals("repeat") && !"1".equals(task.getString("isRepeat"))) continue;
            if (order.equals("share") && task.getString("shareTime").equals("0")) continue;
            if (!empty(type) && !type.equals("全部") && !type.equals(task.getString("type"))) continue;
            list.add(view(call, task));
        }
        for (int i = 1; i < list.size(); i++) {
            for (int j = i; j > 0 && list.get(j).getLongValue("topTime") > list.get(j - 1).getLongValue("topTime"); j--) {
                list.add(j - 1, list.remove(j));
            }
        }
        if (order.equals("reward")) {
            for (int i = 1; i < list.size(); i++) {
                for (int j = i; j > 0 && fen(list.get(j).getString("reward")) > fen(list.get(j - 1).getString("reward")); j--) {
                    list.add(j - 1, list.remove(j));
                }
            }
        }
        return BackendServer.page(list, p.get("page") == null ? "1" : p.get("page"));
    }

    /** A task as the session's member sees it, with the places left: a join of theirs gives its lid, status and proofs. */
    JSONObject view(BackendServer.Call call, JSONObject task) {
        if (task == null) return new JSONObject();
        recount(task);
        JSONObject view = (JSONObject) task.clone();
        view.put("step", task.getJSONArray("step").clone());
        view.put("num", String.valueOf(Math.max(0, open(task)))); // the places left (剩余)
        view.put("downUrl", downUrl(task));
        view.put("alreadyJoin", false);
        JSONObject log = myLog(call.session.uid, task.getString("tid"));
        if (log != null) {
            view.put("alreadyJoin", true);
            view.put("lid", log.getString("lid"));
            view.put("status", log.getString("status"));
            view.put("step", log.getJSONArray("step"));
        }
        return view;
    }

    private JSONObject myLog(String uid, String tid) {
        for (JSONObject log : logs) {
            if (log.getString("uid").equals(uid) && log.getString("tid").equals(tid)) return log;
        }
        return null;
    }

    /** Signing up: a running task with a free place, not one's own, nor one already joined. */
    private JSONObject join(BackendServer.Call call) {
        String uid = call.session.uid;
        if (uid.equals("0")) return msg("login", "请先登录");
        JSONObject task = task(call.params.get("tid"));
        if (task == null) return msg("error", "任务不存在");
        for (JSONObject report : site.reports) {
            if (report.getString("uid").equals(uid) && report.getString("status").equals("0")) return msg("failLog", "您有任务失败中");
        }
        if (task.getString("uid").equals(uid)) return msg("error", "不能参与自己发布的任务！");
        if (!task.getString("status").equals("4")) return msg("error", "悬赏暂停中！");
        recount(task);
        if (open(task) <= 0) return msg("error", "悬赏名额已满！");
        JSONObject mine = myLog(uid, task.getString("tid"));
        if (mine != null && !mine.getString("status").equals("2")) return msg("error", "您已经报名了！");
        if (mine != null) logs.remove(mine);
        JSONObject log = new JSONObject();
        log.put("lid", String.valueOf(++lids));
        log.put("tid", task.getString("tid"));
        log.put("uid", uid);
        log.put("username", site.members.get(uid).username);
        log.put("status", "4");
        log.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        log.put("reason", "");
        JSONArray step = new JSONArray();
        for (Object s : task.getJSONArray("step")) step.add(((JSONObject) s).clone());
        log.put("step", step);
        logs.add(0, log);
        recount(task);
        return msg("success", "报名成功！");
    }

    /** The proofs of a join (collectPicN / collectInfoN for step stepN); it then waits for the poster's audit. */
    private JSONObject collect(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        if (!call.session.formhash.equals(p.get("formhash"))) return msg("error", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        JSONObject log = log(p.get("lid"));
        if (log == null || !log.getString("uid").equals(call.session.uid) || !log.getString("tid").equals(p.get("tid"))) {
            return msg("error", "没有报名此任务");
        }
        if (!log.getString("status").equals("4") && !log.getString("status").equals("1")) return msg("error", "已经提交，正在审核中...");
        int count = Integer.parseInt(p.get("stepCount"));
        JSONArray step = log.getJSONArray("step");
        for (int i = 0; i < count; i++) {
            JSONObject s = step.getJSONObject(Integer.parseInt(p.get("step" + i)));
            String kind = p.get("stepType" + i);
            if (!kind.equals(s.getString("stepType")) || empty(p.get(kind + i))) return msg("error", "第" + (i + 1) + "步提交信息为空");
            s.put(kind, p.get(kind + i));
        }
        for (Object s : step) {
            JSONObject one = (JSONObject) s;
            String kind = one.getString("stepType");
            if ((kind.equals("collectPic") || kind.equals("collectInfo")) && empty(one.getString(kind))) return msg("error", "提交信息不完整");
        }
        log.put("status", "3");
        log.put("submitTime", String.valueOf(System.currentTimeMillis() / 1000));
        recount(task(log.getString("tid")));
        return msg("success", "提交成功，等待审核！");
    }

    /** The poster's (or the admin's) view of a task's joins; mode=only shows the one join whose lid is given as tid. */
    private Object audits(BackendServer.Call call) {
        Map<String, String> p = call.params;
        JSONArray list = new JSONArray();
        if ("only".equals(p.get("mode"))) {
            JSONObject log = log(p.get("tid"));
            if (log != null && (admin(call) || call.session.uid.equals(task(log.getString("tid")).getString("uid")))) {
                list.add(submission(log));
            }
            return list;
        }
        JSONObject task = task(p.get("tid"));
        if (task == null || !(admin(call) || call.session.uid.equals(task.getString("uid")))) return list;
        for (int i = logs.size() - 1; i >= 0; i--) {
            JSONObject log = logs.get(i);
            if (log.getString("tid").equals(task.getString("tid")) && log.getString("status").equals("3")) list.add(submission(log));
        }
        return list;
    }

    private JSONObject submission(JSONObject log) {
        JSONObject task = task(log.getString("tid"));
        JSONObject s = (JSONObject) task.clone();
        s.putAll(log);
        s.put("alreadyJoin", true);
        return s;
    }

    /** The poster passes a submission (the worker's balance gets the reward, the inviters their commission) or fails it with a reason and picture. */
    private JSONObject audit(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        JSONObject log = log(p.get("lid"));
        if (log == null) return msg("error", "提交记录不存在");
        JSONObject task = task(log.getString("tid"));
        if (!task.getString("uid").equals(call.session.uid) && !admin(call)) return msg("error", "没有审核权限！");
        JSONObject report = report(log.getString("lid"));
        boolean arbitration = admin(call) && report != null && report.getString("status").equals("0");
        if (!log.getString("status").equals("3") && !arbitration) return msg("error", "该记录不在待审核状态");
        if ("TYPE_YES".equals(p.get("auditType"))) {
            log.put("status", "0");
            site.social.earn(log.getString("uid"), fen(task.getString("reward")), "完成悬赏", task.getString("title")); // and the inviters' commissions
            if (arbitration) close(report, "3");
        } else if ("TYPE_NO".equals(p.get("auditType")) && !arbitration) {
            if (empty(p.get("reason"))) return msg("error", "失败理由不能为空");
            log.put("status", "1");
            log.put("reason", p.get("reason"));
            // the poster's reason and picture stand as a report against the worker until it is settled
            report = new JSONObject();
            report.put("lid", log.getString("lid"));
            report.put("tid", task.getString("tid"));
            report.put("title", task.getString("title"));
            report.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            report.put("uid", log.getString("uid"));
            report.put("ruid", task.getString("uid"));
            report.put("touid", task.getString("uid"));
            report.put("reporter", "1");
            report.put("service", "0");
            report.put("status", "0");
            report.put("reportContent", p.get("reason"));
            report.put("reportPicture", p.get("pic"));
            report.put("pleaContent", "");
            report.put("pleaPicture", "");
            site.reports.add(0, report);
        } else {
            return msg("error", "审核类型不正确");
        }
        recount(task);
        return msg("success", "审核成功！");
    }

    private JSONObject report(String lid) {
        for (JSONObject report : site.reports) if (report.getString("lid").equals(lid)) return report;
        return null;
    }

    /** Ends a report with its outcome (service 2 poster won, 3 member won, 4 invalid). */
    private void close(JSONObject report, String service) {
        report.put("service", service);
        report.put("status", "1");
    }

    /** Reports against me (BeReported), by me (Reporter), or for the admin all of them (or byUid / byRid with who). */
    private Object reportList(BackendServer.Call call) {
        Map<String, String> p = call.params;
        String type = p.get("reportType") != null ? p.get("reportType") : String.valueOf(p.get("mode"));
        String me = call.session.uid, who = p.get("who");
        List<JSONObject> list = new ArrayList<>();
        if (me.equals("0")) return list;
        for (JSONObject report : site.reports) {
            boolean in;
            switch (type) {
                case "BeReported": in = report.getString("uid").equals(me); break;
                case "Reporter": in = report.getString("ruid").equals(me); break;
                case "all": in = admin(call); break;
                case "byUid": in = admin(call) && (report.getString("uid").equals(who) || report.getString("ruid").equals(who)); break;
                case "byRid": in = admin(call) && report.getString("lid").equals(who); break;
                default: in = false;
            }
            if (in) list.add(report);
        }
        return BackendServer.page(list, p.get("page"));
    }

    /** The reported worker's answer (content and picture) to an open report. */
    private JSONObject plea(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        JSONObject report = report(call.params.get("lid"));
        if (report == null || !report.getString("uid").equals(call.session.uid)) return msg("error", "举报不存在");
        if (!report.getString("status").equals("0") || !report.getString("pleaContent").isEmpty()) return msg("error", "已经评判了，不能再辩诉！");
        if (empty(call.params.get("content")) || empty(call.params.get("pic"))) return msg("error", "内容和图片不能为空");
        report.put("pleaContent", call.params.get("content"));
        report.put("pleaPicture", call.params.get("pic"));
        report.put("service", "1");
        return msg("success", "辩诉已提交，等待客服评判！");
    }

    /** Ending an open report: the worker gives the task up (cancel), or the admin finds for the poster (win) or the report invalid (the worker may submit again). */
    private JSONObject settle(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        JSONObject report = report(call.params.get("lid"));
        boolean cancel = call.params.get("ac").equals("cancel");
        if (report == null || !report.getString("status").equals("0")) return msg("error", "举报不存在或已评判");
        if (cancel ? !report.getString("uid").equals(call.session.uid) : !admin(call)) return msg("error", "没有权限！");
        close(report, call.params.get("ac").equals("invalid") ? "4" : "2");
        JSONObject log = log(report.getString("lid"));
        if (!call.params.get("ac").equals("invalid")) log.put("status", "-1");
        recount(task(log.getString("tid")));
        return msg("success", cancel ? "已放弃任务！" : "评判完成！");
    }

    /** A submission with its report, for the admin's arbitration. */
    private JSONObject auditView(BackendServer.Call call) {
        JSONObject log = log(call.params.get("lid"));
        if (log == null || !admin(call) && !call.session.uid.equals(log.getString("uid"))) return new JSONObject();
        JSONObject view = submission(log);
        JSONObject report = report(log.getString("lid"));
        if (report != null) view.put("service", report.getString("service"));
        return view;
    }

    /** The forum-promotion page: the site's boards as one block, and a page of the running tasks, newest first. */
    private JSONObject forum(BackendServer.Call call) {
        JSONObject block = new JSONObject();
        block.put("name", site.site.getString("taskForum"));
        block.put("forumlist", site.site.getJSONArray("forums"));
        JSONArray forum = new JSONArray();
        forum.add(block);
        List<JSONObject> running = new ArrayList<>();
        for (JSONObject task : site.tasks) if (task.getString("status").equals("4")) running.add(view(call, task));
        JSONObject answer = new JSONObject();
        answer.put("forum", forum);
        answer.put("task", BackendServer.page(running, call.params.get("page") == null ? "1" : call.params.get("page")));
        return answer;
    }

    /** Putting one's task into the repost hall, for the price the hall's dialog names. */
    private JSONObject share(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return BackendServer.message("login", "请先登录");
        JSONObject task = ownTask(call);
        if (task == null) return BackendServer.message("error", "任务不存在");
        if (!task.getString("shareTime").equals("0")) return BackendServer.message("error", "该任务已在转发大厅");
        if (!pay(call.session.uid, fen(site.site.getJSONObject("taskMoney").getString("shareFee")), "转发大厅", task.getString("title"))) return BackendServer.message("money", "余额不足，请先充值！");
        task.put("shareTime", String.valueOf(System.currentTimeMillis() / 1000));
        return BackendServer.message("success", "已添加到转发大厅！");
    }

    /** A task's comments (none can be written from the app) and, in msg, its timed-browse ad (its browseCount; "0" for none). */
    private JSONObject extend(BackendServer.Call call) {
        JSONObject task = task(call.params.get("tid"));
        JSONObject answer = new JSONObject();
        answer.put("code", task == null ? "error" : "success");
        answer.put("msg", task == null ? "任务不存在" : "[\"" + task.getString("browseCount") + "\"]");
        answer.put("data", new JSONArray());
        return answer;
    }

    /** The member's browsing history: ac=add records a viewed task, ac=list pages the tasks newest first. */
    private Object history(BackendServer.Call call) {
        String uid = call.params.get("uid");
        if (uid == null || !uid.equals(call.session.uid)) return new JSONArray();
        if (!viewed.containsKey(uid)) viewed.put(uid, new ArrayList<String>());
        List<String> mine = viewed.get(uid);
        if (call.params.get("ac").equals("add")) {
            mine.remove(call.params.get("tid"));
            if (task(call.params.get("tid")) != null) mine.add(0, call.params.get("tid"));
            return BackendServer.message("success", "");
        }
        List<JSONObject> list = new ArrayList<>();
        for (String tid : mine) list.add(view(call, task(tid)));
        return BackendServer.page(list, call.params.get("page"));
    }

    /** Searching by task ID (fuzzySearch=like: ID containing the text), poster uid, title word, project name, or tasks with a deposit; members find running tasks, the admin any. */
    private Object search(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if (call.session.uid.equals("0")) return new JSONArray();
        String m = String.valueOf(p.get("m")), text = p.get("text") == null ? "" : p.get("text");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject task : site.tasks) {
            if (!admin(call) && !task.getString("status").equals("4")) continue;
            boolean in;
            switch (m) {
                case "byTaskId": in = "like".equals(p.get("fuzzySearch")) ? task.getString("tid").contains(text) : task.getString("tid").equals(text); break;
                case "byUid": in = task.getString("uid").equals(text); break;
                case "byKeyword": in = !text.isEmpty() && task.getString("title").contains(text); break;
                case "byClass": in = !text.isEmpty() && task.getString("className").contains(text); break;
                case "byDeposit": in = !task.getString("deposit").equals("0"); break;
                default: in = false;
            }
            if (in) list.add(view(call, task));
        }
        return BackendServer.page(list, p.get("page") == null ? "1" : p.get("page"));
    }

    /** Editing a task's title, limits and steps (a step's picture only when it was changed); paid, it goes back to review. */
    private JSONObject edit(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        if (!call.session.formhash.equals(p.get("formhash"))) return msg("error", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        JSONObject task = ownTask(call);
        if (task == null) return msg("error", "任务不存在");
        if (empty(p.get("title"))) return msg("error", "任务标题不能为空");
        JSONArray old = task.getJSONArray("step");
        JSONArray step = new JSONArray();
        for (int i = 0; i < Integer.parseInt(p.get("stepCount")); i++) {
            JSONObject s = new JSONObject();
            for (String key : new String[]{"stepType", "stepName", "title", "url", "data", "pic"}) {
                if (p.get(key + i) != null) s.put(key, p.get(key + i));
            }
            if (s.get("pic") == null && i < old.size()) s.put("pic", old.getJSONObject(i).getString("pic"));
            s.put("step", String.valueOf(i));
            step.add(s);
        }
        if (!pay(call.session.uid, fen(site.site.getJSONObject("taskMoney").getString("editFee")), "修改悬赏", task.getString("title"))) return msg("money", "余额不足，请先充值！");
        for (String key : new String[]{"title", "text", "taskLimit", "isRepeat", "auditLimit", "submitLimit"}) task.put(key, p.get(key));
        task.put("step", step);
        task.put("status", "2");
        task.put("reason", "");
        return msg("success", "修改成功，等待审核！");
    }

    /** A task's joins for its poster or the admin: logType ING (open), YES (passed), NO (failed or timed out), finish (passed). */
    private Object logList(BackendServer.Call call) {
        String type = String.valueOf(call.params.get("logType"));
        JSONObject task = task(call.params.get("tid"));
        List<JSONObject> list = new ArrayList<>();
        if (task == null || !(admin(call) || call.session.uid.equals(task.getString("uid")))) return list;
        for (JSONObject log : logs) {
            if (!log.getString("tid").equals(task.getString("tid"))) continue;
            String s = log.getString("status");
            boolean in = type.equals("ING") ? s.equals("4") || s.equals("3") : type.equals("NO") ? s.equals("1") || s.equals("2") : s.equals("0");
            if (in) list.add(submission(log));
        }
        return BackendServer.page(list, call.params.get("page"));
    }

    /** {success, the share of an added reward that reaches the workers (%), the task's reports, download link, scheme link (the app adds the taskid), red packet fee (%)}. */
    private Object count(BackendServer.Call call) {
        JSONObject task = task(call.params.get("tid"));
        if (task == null) return msg("error", "任务不存在");
        int reports = 0;
        for (JSONObject report : site.reports) if (task.getString("tid").equals(report.getString("tid"))) reports++;
        JSONArray count = new JSONArray();
        count.add("success");
        count.add(String.valueOf(100 - site.site.getJSONObject("taskVar").getIntValue("service")));
        count.add(String.valueOf(reports));
        count.add(downUrl(task));
        count.add(site.url() + "/plugin.php?id=yz_base:download");
        count.add(site.site.getJSONObject("taskMoney").getString("packetFee"));
        return count;
    }

    /** More places (paid like the first ones), a higher reward (paid for the places left, less the fee) or a deposit. */
    private JSONObject add(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        if (!call.session.formhash.equals(p.get("formhash"))) return msg("error", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        JSONObject task = ownTask(call);
        if (task == null) return msg("error", "任务不存在");
        recount(task);
        int left = task.getIntValue("num") - task.getIntValue("pass");
        long reward = fen(task.getString("reward")), deposit = fen(task.getString("deposit"));
        try {
            if (p.get("num") != null) {
                int num = Integer.parseInt(p.get("num"));
                if (num < 5) return msg("error", "增加悬赏数量5个起");
                if (!pay(call.session.uid, (fen(task.getString("money")) + cost(deposit, 1)) * num, "增加数量", task.getString("title"))) return msg("money", "余额不足，请先充值！");
                task.put("num", String.valueOf(task.getIntValue("num") + num));
                return msg("success", "成功增加 " + num + " 个名额！");
            }
            if (p.get("reward") != null) {
                long more = fen(p.get("reward"));
                if (more < 20) return msg("error", "增加悬赏单价0.2元/个起");
                if (!pay(call.session.uid, more * left, "增加赏金", task.getString("title"))) return msg("money", "余额不足，请先充值！");
                task.put("reward", BackendServer.money(reward + more * (100 - site.site.getJSONObject("taskVar").getIntValue("service")) / 100));
                task.put("money", BackendServer.money(fen(task.getString("money")) + more)); // the poster paid the whole raise
                return msg("success", "赏金已增加！");
            }
            long more = fen(p.get("deposit"));
            if (deposit > 0) return msg("error", "已交纳保证金");
            if (more < 1000) return msg("error", "保证金，每个任务10元起！");
            if (!pay(call.session.uid, more * left, "保证金", task.getString("title"))) return msg("money", "余额不足，请先充值！");
            task.put("deposit", String.valueOf(more / 100));
            return msg("success", "保证金已交纳！");
        } catch (RuntimeException e) {
            return msg("error", "请输入正确的数值");
        }
    }

    /** The member's joins: mineType ING (joined or submitted), YES (passed), NO (failed or timed out). */
    private Object mines(BackendServer.Call call) {
        String type = String.valueOf(call.params.get("mineType"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject log : logs) {
            if (!log.getString("uid").equals(call.session.uid)) continue;
            String s = log.getString("status");
            boolean in = type.equals("ING") ? s.equals("4") || s.equals("3") : type.equals("YES") ? s.equals("0") : s.equals("1") || s.equals("2");
            if (in) list.add(view(call, task(log.getString("tid"))));
        }
        return BackendServer.page(list, call.params.get("page"));
    }

    /** The poster's tasks by tab: AUDIT waiting review, PAUSE paused, END closed, ING the others. */
    private Object manageList(BackendServer.Call call) {
        String mode = String.valueOf(call.params.get("mode"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject task : site.tasks) {
            if (!task.getString("uid").equals(call.session.uid)) continue;
            String s = task.getString("status");
            boolean in = mode.equals("AUDIT") ? s.equals("2") : mode.equals("PAUSE") ? s.equals("3") : mode.equals("END") ? s.equals("0") : !s.equals("3") && !s.equals("0");
            if (in) {
                recount(task);
                list.add(task);
            }
        }
        return BackendServer.page(list, call.params.get("page"));
    }

    private JSONObject ownTask(BackendServer.Call call) {
        JSONObject task = task(call.params.get("tid"));
        return task != null && task.getString("uid").equals(call.session.uid) ? task : null;
    }

    /** Joins to the session's tasks left unsubmitted past the task's submit limit time out (status 2); the answer counts them. */
    private JSONObject over(BackendServer.Call call) {
        long now = System.currentTimeMillis() / 1000;
        int over = 0;
        for (JSONObject log : logs) {
            JSONObject task = task(log.getString("tid"));
            if (!task.getString("uid").equals(call.session.uid) || !log.getString("status").equals("4")) continue;
            if (log.getLongValue("dateline") + task.getLongValue("submitLimit") * 3600 < now) {
                log.put("status", "2");
                recount(task);
                over++;
            }
        }
        return msg("success", String.valueOf(over));
    }

    /** Pausing a running task (status 3) or starting a paused one again (4). */
    private JSONObject radio(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        JSONObject task = ownTask(call);
        if (task == null) return msg("error", "任务不存在");
        String s = task.getString("status");
        if ("SWITCH_PAUSE".equals(call.params.get("radio")) && s.equals("4")) {
            task.put("status", "3");
            return msg("success", "任务已暂停！");
        }
        if ("SWITCH_START".equals(call.params.get("radio")) && s.equals("3")) {
            task.put("status", "4");
            return msg("success", "任务已开启！");
        }
        return msg("error", "任务当前状态不能操作");
    }

    /** Cancelling: refused while joins are open; else the unused places are paid back and the task ends. */
    private JSONObject close(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        JSONObject task = ownTask(call);
        if (task == null) return msg("error", "任务不存在");
        recount(task);
        if (task.getIntValue("ingCount") + task.getIntValue("auditCount") > 0) return msg("failureIng", "有任务进行中，暂时不能取消发布！");
        refund(task);
        task.put("status", "0");
        return msg("success", "任务已取消，剩余赏金已退回！");
    }

    /** A picture sent as multipart (mode, step, Filedata): kept under a path of its own, which the answer gives. */
    private JSONObject upload(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        if (call.contentType == null || !call.contentType.contains("boundary=")) return msg("error", "图片上传失败！");
        byte[] file = call.files.get("Filedata"); // the server parsed the multipart body
        if (file == null || file.length == 0) return msg("error", "图片不能为空");
        String path = "data/attachment/forum/" + site.token(8) + ".jpg";
        uploads.put(path, file);
        if (!attachments.containsKey(call.session.uid)) attachments.put(call.session.uid, new ArrayList<JSONObject>());
        JSONObject a = new JSONObject();
        a.put("aid", String.valueOf(uploads.size()));
        a.put("attachment", path);
        a.put("flag", "0");
        attachments.get(call.session.uid).add(0, a);
        return msg("success", path);
    }

    /** The member's uploaded pictures, newest first, each address after root; m=delete drops the one of aid. */
    private Object attachList(BackendServer.Call call, String root) {
        JSONArray list = new JSONArray();
        List<JSONObject> mine = attachments.get(call.session.uid);
        if ("delete".equals(call.params.get("m"))) {
            if (mine == null || !mine.remove(attachment(call.session.uid, call.params.get("aid")))) return msg("error", "附件不存在");
            return msg("success", "附件已删除");
        }
        if (mine == null) return list;
        for (JSONObject a : mine) {
            JSONObject row = (JSONObject) a.clone();
            row.put("attachment", root + a.getString("attachment"));
            list.add(row);
        }
        return list;
    }

    /** The member's upload of aid, or null. */
    JSONObject attachment(String uid, String aid) {
        if (attachments.containsKey(uid)) for (JSONObject a : attachments.get(uid)) if (a.getString("aid").equals(aid)) return a;
        return null;
    }

    /** Members' auto-refresh entries {uid, tid, title, interval (minutes), times (left), last}. */
    private final List<JSONObject> refreshes = new ArrayList<>();
    /** uid&tid&by&day of the free refreshes given. */
    private final List<String> freeRefreshes = new ArrayList<>();

    /** Pinning one's running task to the top of the hall, paid each time. */
    private JSONObject top(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return msg("login", "请先登录");
        JSONObject task = ownTask(call);
        if (task == null) return msg("error", "任务不存在");
        if (!task.getString("status").equals("4")) return msg("error", "任务不在进行中，不能置顶");
        if (!pay(call.session.uid, fen(site.site.getJSONObject("taskMoney").getString("topFee")), "任务置顶", task.getString("title"))) return msg("money", "余额不足，请先充值！");
        task.put("topTime", String.valueOf(System.currentTimeMillis()));
        return msg("success", "置顶成功！");
    }

    /** Browse exposure for one's task: the views it buys at the management centre's price, once a task. */
    private JSONObject exposure(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return BackendServer.message("login", "请先登录");
        JSONObject task = ownTask(call);
        if (task == null) return BackendServer.message("error", "任务不存在");
        if (!task.getString("browseCount").equals("0")) return BackendServer.message("error", "该悬赏已经发过浏览曝光了！");
        if (!pay(call.session.uid, fen(site.site.getJSONObject("taskMoney").getString("browseFee")), "浏览曝光", task.getString("title"))) return BackendServer.message("money", "余额不足，请先充值！");
        task.put("browseCount", call.params.get("num"));
        return BackendServer.message("success", "发布成功！");
    }

    /** Refreshing puts a task back at the head of the hall, as if just posted. */
    private void refreshTask(JSONObject task) {
        site.tasks.remove(task);
        site.tasks.add(0, task);
        task.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /** Entries whose interval has passed refresh their task and spend one of their times. */
    private void autoRefresh() {
        long now = System.currentTimeMillis() / 1000;
        for (JSONObject entry : refreshes) {
            JSONObject task = task(entry.getString("tid"));
            if (entry.getIntValue("times") <= 0 || task == null || entry.getLongValue("last") + entry.getLongValue("interval") * 60 > now) continue;
            refreshTask(task);
            entry.put("times", String.valueOf(entry.getIntValue("times") - 1));
            entry.put("last", String.valueOf(now));
        }
    }

    /**
     * m=free: a shared or watched refresh, once a day each; m=get: the member's list; m=add / m=edit: an entry
     * whose times come from the member's refresh points (the coin market's ipo coins).
     */
    private Object refresh(BackendServer.Call call) {
        Map<String, String> p = call.params;
        String uid = call.session.uid, m = String.valueOf(p.get("m"));
        if (uid.equals("0")) return msg("login", "请先登录");
        JSONObject setting = site.site.getJSONObject("taskRefresh");
        long[] account = site.wallet(uid);
        if (m.equals("get")) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject entry : refreshes) if (entry.getString("uid").equals(uid)) mine.add(entry);
            JSONObject answer = new JSONObject();
            answer.put("account", String.valueOf(account[1]));
            answer.put("plan", setting.getString("plan"));
            answer.put("refresh", BackendServer.page(mine, p.get("page")));
            return answer;
        }
        JSONObject task = ownTask(call);
        if (task == null) return msg("error", "任务不存在");
        if (m.equals("free")) {
            String once = uid + "&" + task.getString("tid") + "&" + p.get("by") + "&" + System.currentTimeMillis() / 86400000;
            if (freeRefreshes.contains(once)) return msg("error", "每天限1次，明天再来！");
            freeRefreshes.add(once);
            refreshTask(task);
            return msg("success", "刷新成功，任务已排到前面！");
        }
        int interval, times;
        try {
            interval = Integer.parseInt(p.get("interval"));
            times = Integer.parseInt(p.get("times"));
        } catch (RuntimeException e) {
            return msg("error", "请输入正确的数值");
        }
        if (interval < setting.getIntValue("interval")) return msg("error", "刷新间隔最少" + setting.getString("interval") + "分钟");
        JSONObject entry = null;
        for (JSONObject e : refreshes) if (e.getString("tid").equals(task.getString("tid"))) entry = e;
        if (m.equals("add") && entry != null) return msg("error", "该任务已经处于自动刷新列表！");
        if (m.equals("edit") && entry == null) return msg("error", "该任务不在自动刷新列表");
        int more = times - (entry == null ? 0 : entry.getIntValue("times"));
        if (times < 1 || more > account[1]) return msg("error", "刷新点数不足，剩余" + account[1] + "点");
        account[1] -= more;
        if (entry == null) {
            entry = new JSONObject();
            entry.put("uid", uid);
            entry.put("tid", task.getString("tid"));
            entry.put("title", task.getString("title"));
            entry.put("last", String.valueOf(System.currentTimeMillis() / 1000));
            refreshes.add(0, entry);
            task.put("isRefresh", "1");
        }
        entry.put("interval", String.valueOf(interval));
        entry.put("times", String.valueOf(times));
        return msg("success", m.equals("add") ? "已添加到自动刷新！" : "已修改！");
    }

    /** A task's submissions as the browser downloads them, opened by the link's token (md5 of the site's salt, poster uid and tid), no session. */
    private Object export(BackendServer.Call call) {
        JSONObject task = task(call.params.get("tid"));
        if (task == null) return msg("error", "任务不存在");
        String token = BackendServer.md5(site.site.getJSONObject("taskMoney").getString("exportSalt") + task.getString("uid") + task.getString("tid"));
        if (!token.equals(call.params.get("token"))) return msg("error", "链接无效");
        JSONArray rows = new JSONArray();
        for (JSONObject log : logs) {
            if (!log.getString("tid").equals(task.getString("tid")) || log.getString("status").equals("4")) continue;
            JSONObject row = new JSONObject();
            for (String key : new String[]{"lid", "uid", "username", "status", "dateline", "step"}) row.put(key, log.get(key));
            rows.add(row);
        }
        return rows;
    }
}
