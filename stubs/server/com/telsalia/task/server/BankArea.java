package com.telsalia.task.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bank plugin of the backend stand-in (yz_bank, the recharge and payout calls of yz_base): a
 * member's two balances (the pay coin of the server's wallet, and cash), recharge orders, withdrawal
 * orders paid by another member on the platform's behalf (代付) and the income/expense log.
 * A recharge is paid only when the payment service tells the site; the service is not rebuilt, so an
 * order stays unpaid until an administrator confirms it by hand (人工补单).
 */
class BankArea implements BackendServer.Area {

    private final BackendServer server;
    /** Income/expense rows and recharge orders, as CreditData reads them, newest first. */
    private final List<JSONObject> logs = new ArrayList<>();
    private final List<JSONObject> recharges = new ArrayList<>();
    /** Fixed-term deposits (BankData), newest first; each member's 余钱宝 {account, income, settled at}. */
    private final List<JSONObject> deposits = new ArrayList<>();
    private final Map<String, long[]> bao = new HashMap<>();

    BankArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public Object route(BackendServer.Call call) {
        Map<String, String> p = call.params;
        if ("yz_bank:deposit".equals(p.get("id"))) return deposit(call);
        if ("spacecp".equals(p.get("mod")) && "credit".equals(p.get("ac")) && "buy".equals(p.get("op"))) return creditBuy(call);
        switch (p.get("id") + "&" + p.get("ac")) {
            case "yz_bank:index&vars":
                return vars(call);
            case "yz_base:alirecharge&pre":
                return aliRecharge(call);
            case "yz_bank:index&txing":
                return extract(call);
            case "yz_base:alipay&pay":
            case "yz_base:wxpay&pay":
                return BackendServer.discuzMessage("error", "自动打款未开启，请等待代付");
            case "yz_bank:index&txLog":
                return txLog(call);
            case "yz_bank:index&czLog":
                return "gm".equals(p.get("mode")) ? rechargeLog(call) : payLog(call);
            case "yz_bank:index&credit":
                return credit(call);
            case "yz_bank:index&czgm":
                return rechargeByHand(call);
            case "yz_bank:index&yzb":
                return bao(call);
            case "yz_bank:index&info":
                return info(call);
            case "yz_bank:index&transfer":
                return transfer(call);
            case "yz_bank:index&czing":
            case "yz_bank:index&czok":
            case "yz_bank:index&txok":
            case "yz_bank:index&txno":
            case "yz_bank:index&platform":
            case "yz_bank:index&unlock":
            case "yz_bank:index&audit":
                return orderAction(call, p.get("ac"));
        }
        return null;
    }

    private JSONObject bank() {
        return server.site.getJSONObject("bank");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Changes a balance (0 the pay coin, 1 cash) by cents and logs it. */
    void book(String uid, int coin, long cents, String title, String text) {
        book(uid, coin, cents, title, text, null);
    }

    /** The same, for a move of one kind the statements list on a tab of its own (bonus, browse, reward). */
    void book(String uid, int coin, long cents, String title, String text, String kind) {
        if (coin == 0) server.wallet(uid)[0] += cents;
        else server.cash(uid)[0] += cents;
        JSONObject log = new JSONObject();
        log.put("uid", uid);
        log.put("title", title);
        log.put("text", text);
        log.put("context", text);
        log.put("money", BackendServer.money(cents));
        log.put("credit", BackendServer.money(cents));
        log.put("coinname", coinTitle(coin));
        log.put("dateline", now());
        if (kind != null) log.put("kind", kind);
        logs.add(0, log);
    }

    /** 资金转换: cash (现金余额) becomes the pay coin at the bank's rate. */
    private JSONObject transfer(BackendServer.Call call) {
        String uid = call.session.uid;
        if (uid.equals("0")) return BackendServer.message("login", "请先登录");
        long cents;
        try {
            cents = BackendServer.cents(call.params.get("money"));
        } catch (RuntimeException e) {
            return BackendServer.message("error", "请输入正确的转换金额");
        }
        if (cents <= 0) return BackendServer.message("error", "请输入正确的转换金额");
        if (cents > server.cash(uid)[0]) return BackendServer.message("error", coinTitle(1) + "不足");
        book(uid, 1, -cents, "资金转换", "转换为" + coinTitle(0));
        book(uid, 0, cents * bank().getIntValue("coinRate"), "资金转换", coinTitle(1) + "转入");
        return BackendServer.message("success", "转换成功");
    }

    private String coinTitle(int coin) {
        return coin == 0 ? server.site.getJSONObject("coin").getString("payCoinName") : bank().getString("cashTitle");
    }

    private JSONObject vars(BackendServer.Call call) {
        JSONObject bank = bank();
        JSONObject vars = new JSONObject();
        for (String key : new String[]{"weChatRecharge", "weChatExtract", "coinRate", "coinTax", "cashTax", "extPassword",
                "extractLeast", "rechargeLeast", "aliPayType"}) {
            vars.put(key, bank.get(key));
        }
        if (call.session.uid.equals("0")) return vars;
        List<JSONObject> coins = new ArrayList<>();
        long[] cents = {server.wallet(call.session.uid)[0], server.cash(call.session.uid)[0]};
        for (int i = 0; i < 2; i++) {
            JSONObject coin = new JSONObject();
            coin.put("title", coinTitle(i));
            coin.put("num", BackendServer.money(cents[i]));
            coin.put("desc", bank.getString(i == 0 ? "coinDesc" : "cashDesc"));
            coin.put("unit", bank.getString("unit"));
            coins.add(coin);
        }
        vars.put("coin", coins);
        return vars;
    }

    private JSONObject newRecharge(String uid, long cents, String way) {
        JSONObject order = new JSONObject();
        order.put("other", String.valueOf(recharges.size() + 1));
        order.put("uid", uid);
        order.put("status", "1");
        order.put("title", way + "充值");
        order.put("text", "订单号 " + order.getString("other"));
        order.put("money", BackendServer.money(cents));
        order.put("coinname", coinTitle(0));
        order.put("dateline", now());
        recharges.add(0, order);
        return order;
    }

    /** An Alipay app order: signed with md5(uid + money + salt), as the app signs it. */
    private JSONObject aliRecharge(BackendServer.Call call) {
        JSONObject answer = new JSONObject();
        String uid = call.session.uid;
        String money = call.params.get("money");
        if (uid.equals("0")) {
            answer.put("return_code", "login");
            answer.put("return_msg", "请先登录");
            return answer;
        }
        long least = BackendServer.cents(bank().getString("rechargeLeast"));
        if (money == null || !money.matches("\\d+") || BackendServer.cents(money) < least
                || !BackendServer.md5(uid + money + bank().getString("signSalt")).equals(call.params.get("sign"))) {
            answer.put("return_code", "error");
            answer.put("return_msg", "订单参数错误");
            return answer;
        }
        JSONObject order = newRecharge(uid, BackendServer.cents(money), "支付宝");
        answer.put("return_code", "success");
        answer.put("result_code", "out_trade_no=" + order.getString("other") + "&total_amount=" + order.getString("money")
                + "&subject=" + order.getString("title"));
        return answer;
    }

    /**
     * Discuz's credit purchase by Alipay on the web: the address of the order's payment page. That page
     * is the payment service's, which is not rebuilt; nothing answers it here, and the order stays unpaid.
     */
    private Object creditBuy(BackendServer.Call call) {
        String amount = call.params.get("addfundamount");
        if (call.session.uid.equals("0") || !call.session.formhash.equals(call.params.get("formhash"))) {
            return BackendServer.discuzMessage("error", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        }
        if (!"alipay".equals(call.params.get("bank_type")) || amount == null || !amount.matches("\\d+")) {
            return BackendServer.discuzMessage("error", "请输入正确的充值金额");
        }
        long cents = BackendServer.cents(amount) / bank().getIntValue("coinRate");
        JSONObject order = newRecharge(call.session.uid, cents, "支付宝网页");
        return server.url() + "/alipay?out_trade_no=" + order.getString("other");
    }

    /** A withdrawal takes money from the chosen balance; the payee gets it less the fee. */
    private JSONObject extract(BackendServer.Call call) {
        Map<String, String> p = call.params;
        JSONObject bank = bank();
        String uid = call.session.uid;
        if (uid.equals("0")) return BackendServer.discuzMessage("login", "请先登录");
        if (!call.session.formhash.equals(p.get("formhash")) || !"true".equals(p.get("subtx"))) {
            return BackendServer.discuzMessage("error", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        }
        long cents;
        try {
            cents = BackendServer.cents(p.get("money"));
        } catch (RuntimeException e) {
            return BackendServer.discuzMessage("error", "请输入正确的提现金额");
        }
        if (cents < BackendServer.cents(bank.getString("extractLeast"))) {
            return BackendServer.discuzMessage("error", "提现金额" + bank.getString("extractLeast") + "元起");
        }
        int coin = "true".equals(p.get("vipExtract")) ? 0 : 1;
        long balance = coin == 0 ? server.wallet(uid)[0] : server.cash(uid)[0];
        if (cents > balance) return BackendServer.discuzMessage("money", coinTitle(coin) + "不足");
        int rate = coin == 0 ? bank.getIntValue("coinTax") * 2 : bank.getIntValue("cashTax");
        long tax = cents * rate / 100;
        JSONObject order = new JSONObject();
        order.put("oid", String.valueOf(server.withdrawals.size() + 1));
        order.put("uid", uid);
        order.put("username", server.members.get(uid).username);
        order.put("money", BackendServer.money(cents - tax));
        order.put("tax", BackendServer.money(tax));
        order.put("orderPer", rate + "%");
        order.put("limitDay", bank.getString("limitDay") + "天");
        order.put("txtime", now());
        order.put("status", "5");
        order.put("platform", "2".equals(p.get("platform")) ? "2" : "1");
        order.put("czuid", "0");
        order.put("coin", coin);
        server.withdrawals.add(0, order);
        book(uid, coin, -cents, "提现", "提现编号 SDB" + order.getString("oid"));
        return BackendServer.discuzMessage("success", "提现申请已提交");
    }

    private boolean admin(BackendServer.Call call) {
        BackendServer.Member me = server.members.get(call.session.uid);
        return me != null && me.groupid.equals("1");
    }

    /** The session member's withdrawals; an administrator may name another member (adminView). */
    private Object txLog(BackendServer.Call call) {
        String uid = call.params.get("adminView") != null && admin(call) ? call.params.get("adminView") : call.session.uid;
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject order : server.withdrawals) if (order.getString("uid").equals(uid)) mine.add(order);
        return BackendServer.page(mine, call.params.get("page"));
    }

    /** The orders the session member took to pay. */
    private Object payLog(BackendServer.Call call) {
        List<JSONObject> taken = new ArrayList<>();
        for (JSONObject order : server.withdrawals) if (order.getString("czuid").equals(call.session.uid)) taken.add(order);
        return BackendServer.page(taken, call.params.get("page"));
    }

    private String viewed(BackendServer.Call call) {
        return call.params.get("uid") != null && admin(call) ? call.params.get("uid") : call.session.uid;
    }

    private Object rechargeLog(BackendServer.Call call) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject order : recharges) if (order.getString("uid").equals(viewed(call))) mine.add(order);
        return BackendServer.page(mine, call.params.get("page"));
    }

    /** The main income/expense log; the other tabs (bonus, browse, reward) list the moves of their kind. The 余钱宝's daily income stays in its own log. */
    private Object credit(BackendServer.Call call) {
        List<JSONObject> mine = new ArrayList<>();
        String mode = call.params.get("mode");
        for (JSONObject log : logs) {
            boolean main = mode == null || mode.equals("credit");
            if (log.getString("uid").equals(viewed(call)) && (main ? !log.getString("title").equals("余钱宝收益") : mode.equals(log.getString("kind")))) mine.add(log);
        }
        return BackendServer.page(mine, call.params.get("page"));
    }

    /** An administrator credits an unpaid recharge by hand. */
    private JSONObject rechargeByHand(BackendServer.Call call) {
        if (!admin(call)) return BackendServer.discuzMessage("error", "没有管理权限！");
        for (JSONObject order : recharges) {
            if (!order.getString("other").equals(call.params.get("orderID"))) continue;
            if (!order.getString("status").equals("1")) return BackendServer.discuzMessage("error", "该订单已经支付");
            order.put("status", "3");
            book(order.getString("uid"), 0, BackendServer.cents(order.getString("money")), "人工补单", order.getString("text"));
            return BackendServer.discuzMessage("success", "补单成功");
        }
        return BackendServer.discuzMessage("error", "订单不存在");
    }

    private JSONObject order(String oid) {
        for (JSONObject order : server.withdrawals) if (order.getString("oid").equals(oid)) return order;
        return null;
    }

    /** Seconds left of the order's current step: paying, confirming, or waiting to be repaid. */
    private long tempTime(JSONObject order) {
        JSONObject bank = bank();
        switch (order.getString("status")) {
            case "4":
            case "3":
                return order.getLongValue("cztime") + bank.getLongValue("payHours") * 3600 - now();
            case "2":
                return order.getLongValue("czoktime") + bank.getLongValue("confirmHours") * 3600 - now();
            case "1":
                return order.getLongValue("oktime") + bank.getLongValue("limitDay") * 86400 - now();
        }
        return 0;
    }

    /** m=cz: the payee's details for the payer; m=tx: the payer's for the payee. */
    private JSONObject info(BackendServer.Call call) {
        JSONObject order = order(call.params.get("oid"));
        if (order == null) return null;
        boolean cz = "cz".equals(call.params.get("m"));
        String me = call.session.uid;
        if (!admin(call) && !me.equals(order.getString(cz ? "czuid" : "uid"))) return null;
        BackendServer.Member other = server.members.get(order.getString(cz ? "uid" : "czuid"));
        JSONObject info = new JSONObject();
        if (other != null) {
            JSONObject space = server.space(other);
            for (String key : new String[]{"uid", "username", "realname", "alipay", "qq", "mobile"}) info.put(key, space.getString(key));
        }
        info.put("uid", order.getString("uid"));
        info.put("czuid", order.getString("czuid"));
        info.put("status", order.getString("status"));
        info.put("reason", order.getString("reason") == null ? "" : order.getString("reason"));
        if (order.containsKey("pic")) info.put("pic", order.getString("pic"));
        info.put("service", bank().getString("service"));
        info.put("tempTime", (int) Math.max(0, tempTime(order)));
        return info;
    }

    /** The steps of a withdrawal order, each allowed to one side in one status. */
    private JSONObject orderAction(BackendServer.Call call, String ac) {
        String me = call.session.uid;
        if (me.equals("0")) return BackendServer.discuzMessage("login", "请先登录");
        JSONObject order = order(call.params.get("oid"));
        if (order == null) return BackendServer.discuzMessage("error", "订单不存在");
        String status = order.getString("status");
        boolean payee = me.equals(order.getString("uid")), payer = me.equals(order.getString("czuid"));
        String refused = "订单状态不符，无法操作";
        switch (ac) {
            case "czing":
                if (!call.session.formhash.equals(call.params.get("formhash"))) {
                    return BackendServer.discuzMessage("error", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
                }
                if (!status.equals("5")) return BackendServer.discuzMessage("error", "该订单已经被接");
                if (payee) return BackendServer.discuzMessage("error", "不能代付自己的提现");
                take(order, me);
                return BackendServer.discuzMessage("success", "接单成功，请尽快打款");
            case "czok":
                if (!payer || !status.equals("4") && !status.equals("3")) break;
                order.put("status", "2");
                order.put("czoktime", now());
                // the payer's note and screenshot, for the payee
                if (call.params.get("reason") != null) order.put("reason", call.params.get("reason"));
                if (call.files.containsKey("pic")) {
                    String pic = "data/attachment/bank/" + server.token(8) + ".jpg";
                    server.taskArea.uploads.put(pic, call.files.get("pic"));
                    order.put("pic", pic);
                }
                return BackendServer.discuzMessage("success", "已通知对方收款");
            case "txok":
                if (!status.equals("2") || !payee && !(payer && tempTime(order) <= 0)) break;
                order.put("status", "1");
                order.put("oktime", now());
                return BackendServer.discuzMessage("success", "已确认收款");
            case "txno":
                if (!payee || !status.equals("2")) break;
                if (order.getIntValue("txno") >= 2) return BackendServer.discuzMessage("error", "已申请重付2次，不再重新支付");
                order.put("txno", order.getIntValue("txno") + 1);
                order.put("status", "3");
                order.put("cztime", now());
                return BackendServer.discuzMessage("success", "已通知对方重新支付");
            case "platform":
                if (!payee || !status.equals("5") && !status.equals("4") && !status.equals("3")) break;
                order.put("platform", order.getString("platform").equals("1") ? "2" : "1");
                return BackendServer.discuzMessage("success", order.getString("platform"));
            case "unlock":
                if (!payer || !status.equals("1") || tempTime(order) > 0) break;
                long back = BackendServer.cents(order.getString("money")) + BackendServer.cents(order.getString("tax"));
                book(me, 1, back, "代付回款", "代付编号 SDB" + order.getString("oid"));
                order.put("status", "0");
                return BackendServer.discuzMessage("success", "回款成功");
            case "audit":
                if (!admin(call)) return BackendServer.discuzMessage("error", "没有管理权限！");
                if ("fail".equals(call.params.get("m")) && status.equals("5")) {
                    long all = BackendServer.cents(order.getString("money")) + BackendServer.cents(order.getString("tax"));
                    book(order.getString("uid"), order.getIntValue("coin"), all, "提现退回", "提现编号 SDB" + order.getString("oid"));
                    order.put("status", "0");
                    return BackendServer.discuzMessage("success", "审核未通过，提现已退回");
                }
                if (status.equals("5")) {
                    take(order, "1"); // the platform pays it itself
                    return BackendServer.discuzMessage("success", "审核通过");
                }
                if (status.equals("3")) {
                    order.put("status", "1");
                    order.put("oktime", now());
                    return BackendServer.discuzMessage("success", "审核通过");
                }
                break;
        }
        return BackendServer.discuzMessage("error", refused);
    }

    private void take(JSONObject order, String uid) {
        order.put("status", "4");
        order.put("czuid", uid);
        order.put("czuser", server.members.get(uid).username);
        order.put("cztime", now());
    }

    /** Interest in cents on cents over whole days, at an annual rate in percent. */
    private static long interest(long cents, String rate, long days) {
        return new java.math.BigDecimal(rate).multiply(java.math.BigDecimal.valueOf(cents * days))
                .divide(java.math.BigDecimal.valueOf(36500), 0, java.math.RoundingMode.DOWN).longValue();
    }

    /** A deposit as BankData reads it, its income counted to today. */
    private JSONObject depositJson(JSONObject deposit) {
        JSONObject json = (JSONObject) deposit.clone();
        long cents = BackendServer.cents(deposit.getString("money"));
        long end = deposit.getString("ulock").equals("1") ? deposit.getLongValue("outtime") : now();
        long days = (end - deposit.getLongValue("puttime")) / 86400;
        json.put("allIncome", BackendServer.money(interest(cents, bank().getString("depositRate"), days)));
        json.put("lastIncome", BackendServer.money(days > 0 && deposit.getString("ulock").equals("0")
                ? interest(cents, bank().getString("depositRate"), days) - interest(cents, bank().getString("depositRate"), days - 1) : 0));
        return json;
    }

    /** 牛帮理财: the rates and the member's totals (rate), a deposit (put), the member's deposits (list), taking one out (out). */
    private Object deposit(BackendServer.Call call) {
        Map<String, String> p = call.params;
        String uid = call.session.uid;
        JSONObject bank = bank();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject deposit : deposits) if (deposit.getString("uid").equals(uid)) mine.add(depositJson(deposit));
        switch (String.valueOf(p.get("ac"))) {
            case "rate":
                long last = 0, all = 0, money = 0;
                for (JSONObject deposit : mine) {
                    last += BackendServer.cents(deposit.getString("lastIncome"));
                    all += BackendServer.cents(deposit.getString("allIncome"));
                    if (deposit.getString("ulock").equals("0")) money += BackendServer.cents(deposit.getString("money"));
                }
                JSONObject rate = new JSONObject();
                rate.put("depositRate", bank.getString("depositRate"));
                rate.put("putLeast", bank.getString("putLeast"));
                rate.put("lastIncome", BackendServer.money(last));
                rate.put("allIncome", BackendServer.money(all));
                rate.put("allMoney", BackendServer.money(money));
                return rate;
            case "list":
                return BackendServer.page(mine, p.get("page"));
        }
        if (uid.equals("0")) return BackendServer.message("login", "请先登录");
        if (!call.session.formhash.equals(p.get("formhash"))) return BackendServer.message("error", "表单验证串不符");
        if ("put".equals(p.get("ac")) && "true".equals(p.get("subput"))) {
            long cents;
            try {
                cents = BackendServer.cents(p.get("putMoney"));
            } catch (RuntimeException e) {
                return BackendServer.message("error", "请输入正确的存入金额");
            }
            if (cents < BackendServer.cents(bank.getString("putLeast"))) {
                return BackendServer.message("error", "存入金额" + bank.getString("putLeast") + "元起");
            }
            if (cents > server.wallet(uid)[0]) return BackendServer.message("money", coinTitle(0) + "不足");
            JSONObject deposit = new JSONObject();
            deposit.put("id", String.valueOf(deposits.size() + 1));
            deposit.put("uid", uid);
            deposit.put("money", BackendServer.money(cents));
            deposit.put("puttime", String.valueOf(now()));
            deposit.put("lockdays", bank.getString("lockdays"));
            deposit.put("ulock", "0");
            deposit.put("outtime", "0");
            deposits.add(0, deposit);
            book(uid, 0, -cents, "定期存款", "存单号 - " + deposit.getString("id"));
            return BackendServer.message("success", "存入成功");
        }
        if ("out".equals(p.get("ac")) && "true".equals(p.get("subout"))) {
            for (JSONObject deposit : deposits) {
                if (!deposit.getString("id").equals(p.get("orderid")) || !deposit.getString("uid").equals(uid)) continue;
                if (deposit.getString("ulock").equals("1")) return BackendServer.message("error", "该存单已经取出");
                if (now() < deposit.getLongValue("puttime") + deposit.getLongValue("lockdays") * 86400) {
                    return BackendServer.message("error", "存单未到期，不能取出");
                }
                JSONObject json = depositJson(deposit);
                deposit.put("ulock", "1");
                deposit.put("outtime", String.valueOf(now()));
                book(uid, 0, BackendServer.cents(json.getString("money")) + BackendServer.cents(json.getString("allIncome")),
                        "定期取出", "存单号 - " + deposit.getString("id"));
                return BackendServer.message("success", "取出成功");
            }
            return BackendServer.message("error", "存单不存在");
        }
        return null;
    }

    /** Makes a log row one of the 余钱宝's too: what it was, the whole yuan moved, and the day's rate in 1/10000. */
    private void baoLog(JSONObject log, String context, long cents) {
        log.put("context", context);
        log.put("credit", String.valueOf(cents / 100));
        log.put("other", new java.math.BigDecimal(bank().getString("baoRate")).multiply(java.math.BigDecimal.valueOf(100))
                .divide(java.math.BigDecimal.valueOf(365), 4, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        log.put("bao", true);
    }

    /** 余钱宝: money moved in and out of the account; its income paid into it for each whole day, one log row a day. */
    private Object bao(BackendServer.Call call) {
        String uid = call.session.uid;
        if (uid.equals("0")) return "log".equals(call.params.get("m")) ? null : BackendServer.discuzMessage("login", "请先登录");
        if (!bao.containsKey(uid)) bao.put(uid, new long[]{0, 0, now()});
        long[] account = bao.get(uid);
        for (; account[2] + 86400 <= now(); account[2] += 86400) {
            long income = interest(account[0], bank().getString("baoRate"), 1);
            account[0] += income;
            account[1] += income;
            JSONObject log = new JSONObject();
            log.put("uid", uid);
            log.put("title", "余钱宝收益");
            log.put("money", BackendServer.money(income));
            log.put("text", "");
            log.put("coinname", coinTitle(0));
            log.put("dateline", account[2] + 86400);
            logs.add(0, log);
            baoLog(log, "每日收益", income);
        }
        String m = String.valueOf(call.params.get("m"));
        if (m.equals("log")) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject log : logs) if (log.getString("uid").equals(uid) && log.containsKey("bao")) mine.add(log);
            String page = call.params.get("page");
            JSONObject answer = new JSONObject();
            answer.put("cashcoin", coinTitle(0) + "：" + BackendServer.money(server.wallet(uid)[0]) + "元");
            answer.put("account", BackendServer.money(account[0]));
            answer.put("sum", BackendServer.money(account[1]));
            answer.put("logs", BackendServer.page(mine, page == null || page.isEmpty() ? "1" : page));
            return answer;
        }
        if (!call.session.formhash.equals(call.params.get("formhash")) || !"true".equals(call.params.get("subyzb"))) {
            return BackendServer.discuzMessage("error", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        }
        long cents;
        try {
            cents = BackendServer.cents(call.params.get("money"));
        } catch (RuntimeException e) {
            return BackendServer.discuzMessage("error", "请输入正确的金额");
        }
        if (cents <= 0) return BackendServer.discuzMessage("error", "请输入正确的金额");
        if (m.equals("in")) {
            if (cents > server.wallet(uid)[0]) return BackendServer.discuzMessage("error", coinTitle(0) + "不足");
            account[0] += cents;
            book(uid, 0, -cents, "转入余钱宝", "");
            baoLog(logs.get(0), "余钱存入", cents);
            return BackendServer.discuzMessage("success", "转入成功");
        }
        if (m.equals("out")) {
            if (cents > account[0]) return BackendServer.discuzMessage("error", "余钱宝余额不足");
            account[0] -= cents;
            book(uid, 0, cents, "余钱宝转出", "");
            baoLog(logs.get(0), "余钱取出", -cents);
            return BackendServer.discuzMessage("success", "转出成功");
        }
        return null;
    }
}
