package com.telsalia.task.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (the site and its plugins): a small HTTP server on this machine.
 * It routes on the query (module, id, ac), keeps members and sessions in memory and answers in the
 * JSON the app reads. Site settings, and the site's help and rule threads, come from site.json
 * beside this file; everything else is what the app's own calls put in. The first member, uid 1, is
 * the site's administrator.
 */
public class BackendServer {

    private final HttpServer server;
    final JSONObject site;
    final SecureRandom random = new SecureRandom();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    /** The coin market: orders newest first, each member's {pay coin in cents, ipo coins}, trades {time, price, num}. */
    final List<Order> orders = new ArrayList<>();
    final Map<String, long[]> wallets = new HashMap<>();
    private final Map<String, long[]> cash = new HashMap<>();
    final List<long[]> trades = new ArrayList<>();
    long ipoSold;
    /** Posted tasks and withdrawal orders, as TaskRewardData and BankOrderData read them, newest first. */
    final List<JSONObject> tasks = new ArrayList<>();
    final List<JSONObject> withdrawals = new ArrayList<>();
    /** Reports (disputes over a task), newest first. */
    final List<JSONObject> reports = new ArrayList<>();
    /** Private messages in the order they were sent. */
    final List<Pm> pms = new ArrayList<>();
    /** The verification codes "sent" by SMS, by phone number: no SMS goes out, a test reads them here. */
    public final Map<String, String> smsSent = new HashMap<>();
    /** The parts of the site in files of their own. */
    private final List<Area> areas = new ArrayList<>();
    final SocialArea social;
    final TaskArea taskArea;
    final BankArea bank;

    static class Session {
        String sid;
        String uid = "0";
        String formhash;
        Map<String, String> regFields = new HashMap<>();
    }

    static class Member {
        String uid, username, password, groupid, inviter, imToken;
        /** The upload (its path) the member took as their avatar. */
        String avatar;
        /** The WeChat account the member bound, if any: its nickname, unionid and sex (男, 女 or TA). */
        String weChatName, weChatUnionId, weChatSex;
        long regdate = System.currentTimeMillis() / 1000;
        /** Space fields the member has set (alipay, realname, idcard...). */
        final Map<String, String> profile = new HashMap<>();
    }

    static class Order {
        int aid;
        String uid;
        boolean buy;
        long price, dateline, endtime;
        int num, surplus;
    }

    static class Pm {
        String fromuid, touid, subject, message;
        long dateline;
        boolean isnew = true;
    }

    /** What one request brought: its session, its query and form fields. */
    static class Call {
        Session session;
        Map<String, String> params = new HashMap<>();
        String method, contentType, path;
        byte[] body;
        /** The file parts of a multipart body, by field name. */
        Map<String, byte[]> files = new HashMap<>();
    }

    public BackendServer() throws IOException {
        site = JSON.parseObject(new String(Files.readAllBytes(
                new File("stubs/server/com/telsalia/task/server/site.json").toPath()), StandardCharsets.UTF_8));
        areas.add(new AccountArea(this));
        areas.add(social = new SocialArea(this));
        areas.add(bank = new BankArea(this));
        areas.add(taskArea = new TaskArea(this));
        areas.add(new SideArea(this));
        areas.add(new StoreArea(this));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** The address the app's requests are pointed at (HTTP.SERVER). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets one of the site's settings (site.json's block.key), as its administrator would in the back office. */
    public void set(String block, String key, String value) {
        site.getJSONObject(block).put(key, value);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath().substring(1);
        parse(exchange.getRequestURI().getRawQuery(), call.params);
        call.body = readAll(exchange.getRequestBody());
        call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (call.method.equals("POST") && (call.contentType == null || !call.contentType.startsWith("multipart/"))) {
            parse(new String(call.body, StandardCharsets.UTF_8), call.params);
        } else if (call.method.equals("POST")) {
            multipart(call);
        }
        call.session = session(exchange);
        Object answer = route(call);
        byte[] body = answer instanceof byte[] ? (byte[]) answer
                : (answer == null ? "" : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", call.path.equals("forum.php") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object route(Call call) throws IOException {
        Map<String, String> p = call.params;
        byte[] picture = picture(call);
        if (picture != null) return picture;
        String module = p.get("module");
        if (module != null) {
            switch (module) {
                case "profile":
                    if (p.get("uid") != null && !members.containsKey(p.get("uid"))) {
                        return profile(call, p.get("uid"), discuzMessage("space_nonexistence", "抱歉，指定的用户不存在"));
                    }
                    return profile(call, p.get("uid") != null ? p.get("uid") : call.session.uid, null);
                case "login":
                    return login(call);
                case "register":
                    return register(call);
                case "forumindex":
                    return forumIndex(call);
                case "mypm":
                    return "view".equals(p.get("subop")) ? areas(call) : myPm(call);
            }
            return areas(call);
        }
        String route = p.get("id") + "&" + p.get("ac");
        switch (route) {
            case "yz_base:index&init":
                return message("success", call.session.sid);
            case "yz_base:index&common":
                return common(call);
            case "yz_base:index&home":
                return home(call);
            case "yz_base:index&regbefore":
                return regBefore(call);
            case "yz_task:index&var":
                return taskVar(p.get("type"));
            case "yz_task:index&list":
                return taskList(call);
            case "yz_task:index&reportCount":
                return reportCount(call);
            case "yz_bank:index&null":
                return page(withdrawals, p.get("page"));
            case "yz_bank:index&count":
                int open = 0;
                for (JSONObject order : withdrawals) if (order.getString("status").equals("5")) open++;
                return discuzMessage("success", String.valueOf(open));
            case "yz_coin:index&trade":
                return coinMarket(call, orders);
            case "yz_coin:index&logs":
                List<Order> mine = new ArrayList<>();
                for (Order order : orders) if (order.uid.equals(call.session.uid)) mine.add(order);
                return coinMarket(call, mine);
            case "yz_coin:index&buy":
            case "yz_coin:index&sale":
                return coinOrder(call, p.get("ac").equals("buy"));
            case "yz_coin:index&ipo":
                return coinIpo(call);
            case "yz_base:avatar&update":
                return avatar(call);
        }
        return areas(call);
    }

    /**
     * The pictures the app loads: the uploads, a member's avatar (a placeholder for one with none)
     * and the site's own images, kept under site/ beside this file.
     */
    private byte[] picture(Call call) throws IOException {
        String path = call.path;
        if (taskArea.uploads.containsKey(path)) return taskArea.uploads.get(path);
        if ("yz_base:avatar".equals(call.params.get("id")) && call.params.get("ac") == null) {
            Member member = members.get(call.params.get("uid"));
            if (member != null && member.avatar != null) return taskArea.uploads.get(member.avatar);
            path = "static/image/noavatar.png";
        }
        File file = new File("stubs/server/com/telsalia/task/server/site", path);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** Takes an upload (the path forumupload answered) as the member's avatar. */
    private JSONObject avatar(Call call) {
        Member me = members.get(call.session.uid);
        if (me == null) return discuzMessage("login", "请先登录");
        if (!taskArea.uploads.containsKey(call.params.get("avatar"))) return discuzMessage("error", "图片不存在，请重新上传");
        me.avatar = call.params.get("avatar");
        return discuzMessage("success", "头像已更新");
    }

    /** A part of the site kept in a file of its own: answers the calls it knows, null to the others. */
    interface Area {
        Object route(Call call);
    }

    private Object areas(Call call) {
        for (Area area : areas) {
            Object answer = area.route(call);
            if (answer != null) return answer;
        }
        return null;
    }

    private JSONObject common(Call call) {
        JSONObject common = (JSONObject) site.getJSONObject("common").clone();
        common.put("uid", call.session.uid.equals("0") ? "0" : "nb" + call.session.uid); // the member's chat account
        Member me = members.get(call.session.uid);
        common.put("imToken", me == null || me.imToken == null ? "" : me.imToken); // none until the member asks yz_base:apiim for one
        if (me != null && social.newcomerDone(me.uid)) common.put("game", "1"); // the game wall opens after the newcomer tasks
        return common;
    }

    private JSONObject home(Call call) {
        JSONObject home = (JSONObject) site.getJSONObject("home").clone();
        home.put("formHash", call.session.formhash);
        home.put("task", taskArea.hall(call));
        return home;
    }

    /** The Discuz profile answer: the session's member and the space of uid. */
    JSONObject profile(Call call, String uid, JSONObject message) {
        Member me = members.get(call.session.uid);
        JSONObject variables = new JSONObject();
        variables.put("member_uid", call.session.uid);
        variables.put("member_username", me == null ? "" : me.username);
        variables.put("groupid", me == null ? "7" : me.groupid);
        variables.put("formhash", call.session.formhash);
        JSONArray space = new JSONArray();
        Member member = members.get(uid);
        if (member != null) space.add(social.space(call, space(member)));
        variables.put("space", space);
        JSONObject answer = new JSONObject();
        answer.put("Version", "4");
        answer.put("Charset", "UTF-8");
        answer.put("Variables", variables);
        if (message != null) answer.put("Message", message);
        return answer;
    }

    JSONObject space(Member member) {
        JSONObject space = new JSONObject();
        space.put("uid", member.uid);
        space.put("username", member.username);
        space.put("groupid", member.groupid);
        space.put("credits", "0");
        for (int i = 1; i <= 8; i++) space.put("extcredits" + i, "0.00");
        for (String empty : new String[]{"realname", "idcard", "qq", "alipay", "field2", "mobile"}) space.put(empty, "");
        for (String zero : new String[]{"follower", "following", "newfollower", "status", "avatarstatus"}) space.put(zero, "0");
        space.putAll(member.profile);
        for (Object group : site.getJSONArray("groups")) {
            if (((JSONObject) group).getString("groupid").equals(member.groupid)) space.put("group", group);
        }
        return space;
    }

    private JSONObject login(Call call) {
        Member member = byName(call.params.get("username"));
        if (member == null || !member.password.equals(md5(call.params.get("password")))) {
            return profile(call, call.session.uid, discuzMessage("login_invalid", "登录失败，用户名或密码错误"));
        }
        call.session.uid = member.uid;
        call.session.formhash = token(8);
        return profile(call, member.uid, discuzMessage("login_succeed", "欢迎您回来，" + member.username));
    }

    /** The registration form: its field names are made anew for each session, as the site does. */
    private JSONObject regBefore(Call call) {
        JSONObject register = site.getJSONObject("register");
        JSONObject answer = new JSONObject();
        for (String field : new String[]{"username", "password", "password2", "email"}) {
            String name = token(6);
            call.session.regFields.put(field, name);
            answer.put(field, name);
        }
        answer.put("seccode", register.getString("seccode"));
        answer.put("bbRulesText", register.getString("bbRulesText"));
        answer.put("bbRulesTextB", register.getString("bbRulesTextB"));
        answer.put("bbRulesHash", md5(register.getString("bbRulesText")).substring(0, 8));
        answer.put("idhash", token(4));
        answer.put("formhash", call.session.formhash);
        return answer;
    }

    private JSONObject register(Call call) {
        Map<String, String> p = call.params;
        Map<String, String> fields = call.session.regFields;
        String username = p.get(fields.get("username"));
        String password = p.get(fields.get("password"));
        String rulesHash = md5(site.getJSONObject("register").getString("bbRulesText")).substring(0, 8);
        String error = null;
        if (fields.isEmpty() || !call.session.formhash.equals(p.get("formhash"))) {
            error = "抱歉，您的请求来路不正确或表单验证串不符，无法提交";
        } else if (username == null || username.isEmpty()) {
            error = "用户名不能为空";
        } else if (byName(username) != null) {
            error = "该用户名已被注册";
        } else if (password == null || password.isEmpty() || !password.equals(p.get(fields.get("password2")))) {
            error = "两次输入的密码不一致，请检查后重试";
        } else if (!rulesHash.equals(p.get("agreebbrule"))) {
            error = "同意网站服务条款后才能注册";
        }
        if (error != null) return discuzAnswer(discuzMessage("register_error", error));
        Member member = new Member();
        member.uid = String.valueOf(members.size() + 1);
        member.username = username;
        member.password = md5(password);
        member.groupid = member.uid.equals("1") ? "1" : "10";
        member.inviter = p.get("field1");
        members.put(member.uid, member);
        fields.clear();
        return discuzAnswer(discuzMessage("register_succeed", "感谢您注册 " + username));
    }

    /** The boards of the site's seed, as Discuz's forumindex lists them. */
    private JSONObject forumIndex(Call call) {
        JSONObject variables = new JSONObject();
        variables.put("member_uid", call.session.uid);
        variables.put("formhash", call.session.formhash);
        variables.put("forumlist", site.getJSONArray("forums"));
        JSONObject answer = new JSONObject();
        answer.put("Version", "4");
        answer.put("Charset", "UTF-8");
        answer.put("Variables", variables);
        return answer;
    }

    /** The site's base values for posting a task of the given type number. */
    private JSONObject taskVar(String type) {
        JSONObject var = site.getJSONObject("taskVar");
        JSONObject rewards = var.getJSONObject("reward");
        JSONObject answer = new JSONObject();
        answer.put("taskTypeNumber", type);
        answer.put("reward", rewards.getString(rewards.containsKey(type) ? type : "0"));
        answer.put("num", var.getString("num"));
        answer.put("service", var.getString("service"));
        answer.put("viper", var.getString("viper"));
        return answer;
    }

    /** The tasks of one list; order=audit lists those under review (status 2), oldest first; t=count counts them. */
    private Object taskList(Call call) {
        if (!"audit".equals(call.params.get("order"))) return areas(call);
        List<JSONObject> audit = new ArrayList<>();
        String mode = String.valueOf(call.params.get("mode"));
        for (JSONObject task : tasks) {
            // 双号 / 单号 split the queue by tid; 加急 are those with an end time, which runs while they wait
            int tid = task.getIntValue("tid");
            boolean in = mode.equals("even") ? tid % 2 == 0 : mode.equals("odd") ? tid % 2 == 1 : !mode.equals("fast") || !task.getString("endTime").equals("0");
            if (task.getString("status").equals("2") && in) audit.add(0, task);
        }
        if ("count".equals(call.params.get("t"))) return discuzMessage("success", String.valueOf(audit.size()));
        return page(audit, call.params.get("page"));
    }

    /** The session member's reports still open, made by them or against them. */
    private JSONObject reportCount(Call call) {
        int open = 0;
        for (JSONObject report : reports) {
            boolean mine = call.session.uid.equals(report.getString("uid")) || call.session.uid.equals(report.getString("touid"));
            if (mine && !"1".equals(report.getString("status"))) open++;
        }
        return discuzMessage("success", String.valueOf(open));
    }

    /** One page (20) of a list; an empty page past its end. */
    static JSONArray page(List<JSONObject> list, String page) {
        int n = Integer.parseInt(page);
        JSONArray answer = new JSONArray();
        for (int i = (n - 1) * 20; i < Math.min(list.size(), n * 20); i++) answer.add(list.get(i));
        return answer;
    }

    /** The session's conversations, one row per other member with the latest message; filter=newpm keeps the unread ones. */
    private JSONObject myPm(Call call) {
        String me = call.session.uid;
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (int i = pms.size() - 1; i >= 0; i--) {
            Pm pm = pms.get(i);
            if (me.equals("0") || !me.equals(pm.fromuid) && !me.equals(pm.touid)) continue;
            String other = me.equals(pm.fromuid) ? pm.touid : pm.fromuid;
            boolean unread = pm.isnew && me.equals(pm.touid);
            JSONObject row = rows.get(other);
            if (row == null) {
                row = new JSONObject();
                row.put("touid", other);
                row.put("tousername", members.get(other).username);
                row.put("msgfromid", pm.fromuid);
                row.put("subject", pm.subject);
                row.put("message", pm.message);
                row.put("vdateline", String.valueOf(pm.dateline));
                row.put("isnew", "0");
                rows.put(other, row);
            }
            if (unread) row.put("isnew", "1");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows.values()) {
            if (!"newpm".equals(call.params.get("filter")) || row.getString("isnew").equals("1")) list.add(row);
        }
        String page = call.params.get("page");
        JSONObject variables = new JSONObject();
        variables.put("member_uid", me);
        variables.put("formhash", call.session.formhash);
        variables.put("count", String.valueOf(list.size()));
        variables.put("list", page(list, page == null || page.isEmpty() ? "1" : page));
        JSONObject answer = new JSONObject();
        answer.put("Version", "4");
        answer.put("Charset", "UTF-8");
        answer.put("Variables", variables);
        return answer;
    }

    /** The market as the member sees it, with one page (20) of the given orders as its log. */
    private JSONObject coinMarket(Call call, List<Order> logs) {
        JSONObject coin = site.getJSONObject("coin");
        long[] wallet = call.session.uid.equals("0") ? new long[2] : wallet(call.session.uid);
        long current = trades.isEmpty() ? cents(coin.getString("ipoPrice")) : trades.get(trades.size() - 1)[1];
        long high = current, low = current, volume = 0, dayStart = System.currentTimeMillis() / 1000 - 86400;
        for (long[] trade : trades) {
            if (trade[0] < dayStart) continue;
            high = Math.max(high, trade[1]);
            low = Math.min(low, trade[1]);
            volume += trade[2];
        }
        JSONObject answer = new JSONObject();
        answer.put("currentPrice", money(current));
        answer.put("highPrice", money(high));
        answer.put("lowPrice", money(low));
        answer.put("dayVolume", String.valueOf(volume));
        answer.put("ipo", ipoSold < coin.getLongValue("ipoTotal"));
        answer.put("ipoCoinName", coin.getString("ipoCoinName"));
        answer.put("payCoinName", coin.getString("payCoinName"));
        answer.put("ipoCoinNum", String.valueOf(wallet[1]));
        answer.put("payCoinNum", money(wallet[0]));
        answer.put("buy", book(true));
        answer.put("sale", book(false));
        int page = Integer.parseInt(call.params.get("page"));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 20; i < Math.min(logs.size(), page * 20); i++) list.add(orderJson(logs.get(i)));
        answer.put("logs", list);
        return answer;
    }

    /** The ten best open orders of one side: the highest buys, the lowest sales. */
    private JSONArray book(boolean buy) {
        List<Order> open = new ArrayList<>();
        for (Order order : orders) if (order.buy == buy && order.surplus > 0) open.add(order);
        JSONArray book = new JSONArray();
        while (!open.isEmpty() && book.size() < 10) {
            Order best = best(open, buy);
            open.remove(best);
            book.add(orderJson(best));
        }
        return book;
    }

    private static Order best(List<Order> open, boolean buy) {
        Order best = null;
        for (Order order : open) {
            if (order.buy != buy || order.surplus == 0) continue;
            if (best == null || (buy ? order.price > best.price : order.price < best.price)
                    || (order.price == best.price && order.aid < best.aid)) best = order;
        }
        return best;
    }

    /** An order as the app reads it: a buy order's dateline is below 0, an open one's endtime "0". */
    private static JSONObject orderJson(Order order) {
        JSONObject json = new JSONObject();
        json.put("aid", order.aid);
        json.put("price", money(order.price));
        json.put("num", order.num);
        json.put("neednum", String.valueOf(order.surplus));
        json.put("surplusNum", order.surplus);
        json.put("endtime", String.valueOf(order.endtime));
        json.put("dateline", order.buy ? -order.dateline : order.dateline);
        return json;
    }

    /** A buy holds back price times num of the pay coin, a sale the coins; then orders that meet trade. */
    private JSONObject coinOrder(Call call, boolean buy) {
        JSONObject refused = coinRefused(call);
        if (refused != null) return refused;
        JSONObject coin = site.getJSONObject("coin");
        long price;
        int num;
        try {
            price = cents(call.params.get("price"));
            num = Integer.parseInt(call.params.get("num"));
        } catch (RuntimeException e) {
            return message("error", "请输入正确的价格和数量");
        }
        if (price <= 0 || num <= 0) return message("error", "请输入正确的价格和数量");
        long[] wallet = wallet(call.session.uid);
        if (buy && wallet[0] < price * num) return message("money", coin.getString("payCoinName") + "不足");
        if (!buy && wallet[1] < num) return message("error", coin.getString("ipoCoinName") + "不足");
        if (buy) bank.book(call.session.uid, 0, -price * num, "买入委托", num + coin.getString("ipoCoinName"));
        else wallet[1] -= num;
        Order order = new Order();
        order.aid = orders.size() + 1;
        order.uid = call.session.uid;
        order.buy = buy;
        order.price = price;
        order.num = order.surplus = num;
        order.dateline = System.currentTimeMillis() / 1000;
        orders.add(0, order);
        for (Order b = best(orders, true), s = best(orders, false); b != null && s != null && b.price >= s.price;
                b = best(orders, true), s = best(orders, false)) {
            long at = b.aid < s.aid ? b.price : s.price; // the older order's price
            int n = Math.min(b.surplus, s.surplus);
            wallet(b.uid)[1] += n;
            if (b.price > at) bank.book(b.uid, 0, (b.price - at) * n, "买入差价退回", n + coin.getString("ipoCoinName"));
            bank.book(s.uid, 0, at * n, "卖出成交", n + coin.getString("ipoCoinName"));
            b.surplus -= n;
            s.surplus -= n;
            for (Order done : new Order[]{b, s}) if (done.surplus == 0) done.endtime = System.currentTimeMillis() / 1000;
            trades.add(new long[]{System.currentTimeMillis() / 1000, at, n});
        }
        return message("success", (buy ? "买入" : "卖出") + "委托已提交");
    }

    /** Subscribing to the IPO: num coins at the IPO price while the issue lasts. */
    private JSONObject coinIpo(Call call) {
        JSONObject refused = coinRefused(call);
        if (refused != null) return refused;
        JSONObject coin = site.getJSONObject("coin");
        long num;
        try {
            num = Long.parseLong(call.params.get("num"));
        } catch (RuntimeException e) {
            return message("error", "请输入正确的数量");
        }
        if (num <= 0) return message("error", "请输入正确的数量");
        if (ipoSold + num > coin.getLongValue("ipoTotal")) return message("error", "认购数量超过剩余额度");
        long[] wallet = wallet(call.session.uid);
        long cost = cents(coin.getString("ipoPrice")) * num;
        if (wallet[0] < cost) return message("money", coin.getString("payCoinName") + "不足");
        bank.book(call.session.uid, 0, -cost, "认购", num + coin.getString("ipoCoinName"));
        wallet[1] += num;
        ipoSold += num;
        return message("success", "认购成功");
    }

    private JSONObject coinRefused(Call call) {
        if (call.session.uid.equals("0")) return message("login", "请先登录");
        if (!call.session.formhash.equals(call.params.get("formhash"))) return message("error", "表单验证串不符");
        return null;
    }

    /** Each member's cash balance (现金余额) in cents: the bank's second balance, which rewards are paid into. */
    long[] cash(String uid) {
        if (!cash.containsKey(uid)) cash.put(uid, new long[1]);
        return cash.get(uid);
    }

    /** A member's wallet; a new member starts with the site's grant of the pay coin. */
    long[] wallet(String uid) {
        if (!wallets.containsKey(uid)) {
            wallets.put(uid, new long[2]);
            bank.book(uid, 0, cents(site.getJSONObject("coin").getString("grant")), "新人赠送", "");
        }
        return wallets.get(uid);
    }

    static long cents(String money) {
        return new BigDecimal(money).movePointRight(2).longValueExact();
    }

    static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    Member byName(String username) {
        for (Member member : members.values()) {
            if (member.username.equals(username)) return member;
        }
        return null;
    }

    static JSONObject discuzMessage(String val, String str) {
        JSONObject message = new JSONObject();
        message.put("messageval", val);
        message.put("messagestr", str);
        return message;
    }

    static JSONObject discuzAnswer(JSONObject message) {
        JSONObject answer = new JSONObject();
        answer.put("Version", "4");
        answer.put("Message", message);
        return answer;
    }

    static JSONObject message(String code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    /** The session of the request's sid cookie; a new one, sent as a cookie, when it has none. */
    private Session session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals("sid") && sessions.containsKey(pair[1])) return sessions.get(pair[1]);
            }
        }
        Session session = new Session();
        session.sid = token(16);
        session.formhash = token(8);
        sessions.put(session.sid, session);
        exchange.getResponseHeaders().add("Set-Cookie", "sid=" + session.sid + "; Path=/; Max-Age=2592000");
        return session;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** A multipart body's text parts join the query's fields (which they do not replace), its file parts go to files. */
    private static void multipart(Call call) {
        int at = call.contentType.indexOf("boundary=");
        if (at < 0) return;
        String boundary = "--" + call.contentType.substring(at + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so a file's bytes come back unchanged.
        for (String part : new String(call.body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) call.files.put(field, content);
            else if (!call.params.containsKey(field)) call.params.put(field, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
