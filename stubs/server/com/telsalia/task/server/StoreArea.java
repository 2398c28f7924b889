package com.telsalia.task.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app store (yz_task:store: list, view, join, sign, and the APK download), the video feed's
 * reward check (yz_api:video) and the shopping catalogue (yz_base:apitb). The store's apps and the
 * goods are the site's catalogue in site.json ("store", "goods"); joins, downloads and rewards are
 * what the app's calls put in.
 */
class StoreArea implements BackendServer.Area {

    private final BackendServer server;
    /** Each member's join of an app, by uid + "/" + aid: {dateline, dateInstall, signTimes}. */
    private final Map<String, JSONObject> joins = new HashMap<>();
    private final Map<String, Integer> downTimes = new HashMap<>();
    /** The videos each member was rewarded for, by uid. */
    private final Map<String, List<String>> videos = new HashMap<>();

    StoreArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public Object route(BackendServer.Call call) {
        Map<String, String> p = call.params;
        switch (p.get("id") + "&" + p.get("ac")) {
            case "yz_task:store&list":
                return list(call);
            case "yz_task:store&view":
                return view(call);
            case "yz_task:store&join":
                return join(call);
            case "yz_task:store&sign":
                return sign(call);
            case "yz_task:store&down":
                return apk(app(p.get("aid")));
            case "yz_api:video&check":
                return videoCheck(call);
            case "yz_base:apitb&favoritesItem":
            case "yz_base:apitb&material":
                return goods(p.get("q"));
        }
        return null;
    }

    private JSONObject store() {
        return server.site.getJSONObject("store");
    }

    /** A catalogue app as the app reads it: its download count and the address of its APK. */
    private JSONObject app(String aid) {
        for (Object o : store().getJSONArray("apps")) {
            JSONObject app = (JSONObject) o;
            if (!app.getString("aid").equals(aid)) continue;
            JSONObject answer = (JSONObject) app.clone();
            Integer times = downTimes.get(aid);
            answer.put("downTimes", String.valueOf(times == null ? 0 : times));
            answer.put("downUrl", "http://union.taskapp.example/plugin.php?id=yz_task:store&ac=down&aid=" + aid);
            return answer;
        }
        return null;
    }

    /** One page of the apps of a tab (mode), or of those whose name holds text (mode=search); hots are the most downloaded. */
    private JSONObject list(BackendServer.Call call) {
        String mode = call.params.get("mode"), text = call.params.get("text");
        List<JSONObject> apps = new ArrayList<>();
        for (Object o : store().getJSONArray("apps")) {
            JSONObject app = app(((JSONObject) o).getString("aid"));
            boolean match = "search".equals(mode) ? text == null || app.getString("name").contains(text)
                    : app.getString("mode").equals(mode);
            if (match) apps.add(app);
        }
        List<JSONObject> logs = new ArrayList<>();
        for (Map.Entry<String, JSONObject> join : joins.entrySet()) {
            if (join.getKey().startsWith(call.session.uid + "/")) logs.add(app(join.getKey().split("/")[1]));
        }
        JSONObject answer = new JSONObject();
        answer.put("list", BackendServer.page(apps, call.params.get("page")));
        answer.put("hots", hots());
        answer.put("logs", logs);
        return answer;
    }

    /** The four most downloaded apps. */
    private List<JSONObject> hots() {
        List<JSONObject> hots = new ArrayList<>();
        for (Object o : store().getJSONArray("apps")) {
            JSONObject app = app(((JSONObject) o).getString("aid"));
            int i = 0;
            while (i < hots.size() && hots.get(i).getIntValue("downTimes") >= app.getIntValue("downTimes")) i++;
            hots.add(i, app);
        }
        return hots.subList(0, Math.min(4, hots.size()));
    }

    /** One app with the member's join of it (log), when the uid and token are the member's. */
    private JSONObject view(BackendServer.Call call) {
        JSONObject app = app(call.params.get("aid"));
        JSONObject answer = new JSONObject();
        answer.put("app", app);
        answer.put("hots", hots());
        String uid = call.params.get("uid");
        if (uid != null && uid.equals(call.session.uid) && BackendServer.md5(uid + store().getString("tokenSalt")).equals(call.params.get("token"))) {
            answer.put("log", joins.get(uid + "/" + call.params.get("aid")));
        }
        return answer;
    }

    /** The session's member, when the uid and token (md5 of uid, salt and oaid) are theirs; else null. */
    private String member(BackendServer.Call call) {
        String uid = call.params.get("uid");
        String token = BackendServer.md5(uid + store().getString("tokenSalt") + call.params.get("oaid"));
        return uid != null && !uid.equals("0") && uid.equals(call.session.uid) && token.equals(call.params.get("token")) ? uid : null;
    }

    private JSONObject join(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return BackendServer.message("login", "请先登录");
        String uid = member(call);
        JSONObject app = app(call.params.get("aid"));
        if (uid == null || app == null) return BackendServer.message("failure", "报名失败，请重试");
        String key = uid + "/" + app.getString("aid");
        if (joins.containsKey(key)) return BackendServer.message("already", "已报名，继续下载");
        JSONObject log = new JSONObject();
        log.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        log.put("dateInstall", "0");
        log.put("signTimes", "0");
        joins.put(key, log);
        return BackendServer.message("success", "报名成功，开始下载");
    }

    /** Day n's sign-in of an app installed after the join: pays the app's reward (later days the site's signReward) into cash, once a day in order. */
    private JSONObject sign(BackendServer.Call call) {
        if (call.session.uid.equals("0")) return BackendServer.message("login", "请先登录");
        String uid = member(call);
        JSONObject app = app(call.params.get("aid"));
        JSONObject log = uid == null || app == null ? null : joins.get(uid + "/" + app.getString("aid"));
        if (log == null) return BackendServer.message("error", "请先报名下载APP");
        long installed = Long.parseLong(call.params.get("dateInstall"));
        if (installed < log.getLongValue("dateline")) return BackendServer.message("error", "其它渠道安装，无签到奖励");
        int day = log.getIntValue("signTimes") + 1;
        if (app.getString("num").equals("0")) return BackendServer.message("error", "该应用暂无签到奖励");
        if (!String.valueOf(day).equals(call.params.get("day")) || day > app.getIntValue("signTimes")) {
            return BackendServer.message("error", "请按顺序签到");
        }
        log.put("dateInstall", String.valueOf(installed));
        log.put("signTimes", String.valueOf(day));
        String reward = day == 1 ? app.getString("reward") : store().getString("signReward");
        server.bank.book(uid, 1, BackendServer.cents(reward), "签到奖励", app.getString("name"));
        return BackendServer.message("success", "签到成功，奖励" + reward + "元");
    }

    /** The APK the server holds for a catalogue app: a zip naming its package. */
    private byte[] apk(JSONObject app) {
        if (app == null) return null;
        Integer times = downTimes.get(app.getString("aid"));
        downTimes.put(app.getString("aid"), times == null ? 1 : times + 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + app.getString("packageName") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** A video of the feed watched by a signed-in member: its reward into cash, once a video, up to the site's limit. */
    private JSONObject videoCheck(BackendServer.Call call) {
        JSONObject video = server.site.getJSONObject("video");
        String uid = call.session.uid, aid = call.params.get("aid");
        if (uid.equals("0")) return BackendServer.message("login", "请先登录");
        if (!BackendServer.md5(uid + video.getString("signSalt") + aid).equals(call.params.get("token"))) {
            return BackendServer.message("error", "签名错误");
        }
        if (!videos.containsKey(uid)) videos.put(uid, new ArrayList<String>());
        List<String> seen = videos.get(uid);
        if (seen.contains(aid)) return BackendServer.message("already", "已领取");
        if (seen.size() >= video.getIntValue("max")) return BackendServer.message("end", "视频奖励已领完");
        seen.add(aid);
        server.bank.book(uid, 1, BackendServer.cents(video.getString("reward")), "视频奖励", "");
        return BackendServer.message("success", "观看视频奖励" + video.getString("reward") + "元");
    }

    /** The catalogue's goods, or those whose title holds q. */
    private JSONArray goods(String q) {
        JSONArray answer = new JSONArray();
        for (Object o : server.site.getJSONArray("goods")) {
            if (q == null || ((JSONObject) o).getString("title").contains(q)) answer.add(o);
        }
        return answer;
    }
}
