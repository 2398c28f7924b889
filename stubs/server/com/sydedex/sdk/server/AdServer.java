// Stand-in for the ad SDK's servers (the ad report server, the points mall and the ad API), for tests:
// a small HTTP server that checks what the SDK sends, answers from what it was given, and keeps it.
package com.sydedex.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServer implements HttpHandler {
    /** One request as the server got it: its path and its query and form fields. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** Ad event reports that passed the sign check. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Goods of the points mall, and the ads of the ad API; tests put them in. */
    public final JSONArray goods = new JSONArray();
    public final JSONArray ads = new JSONArray();
    private final HttpServer server;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(read(ex.getRequestBody()), "UTF-8"), params);
        String path = ex.getRequestURI().getPath();
        requests.add(new Request(path, params));
        String answer;
        try {
            answer = answer(path, params);
        } catch (Exception e) {
            answer = "{\"code\":500,\"msg\":\"" + e + "\"}";
        }
        byte[] body = answer.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private String answer(String path, Map<String, String> p) throws Exception {
        if (path.endsWith("/Callback/index")) {
            // sign = md5(JSON of the fields in this order + salt)
            JSONObject json = new JSONObject();
            for (String key : new String[]{"ad_name", "ad_type", "channel", "imei", "pack_name", "rt", "time_stamp", "type"}) {
                json.put(key, p.get(key) == null ? "" : p.get(key));
            }
            if (!md5(json.toString() + "YOUR_SIGN_SALT").equals(p.get("sign"))) {
                return "{\"code\":403,\"msg\":\"sign error\"}";
            }
            reports.add(p);
            return "{\"code\":200,\"msg\":\"ok\"}";
        }
        if (path.startsWith("/ext/")) {
            String account = p.get("account_id");
            if (account == null || !md5("account_id=" + account + ";YOUR_AUTH_KEY" + account).equals(p.get("sign"))) {
                return "{\"code\":403,\"msg\":\"sign error\"}";
            }
            if (path.endsWith("/getMallList")) {
                return new JSONObject().put("code", 0).put("data", goods).toString();
            }
            // each ad event reported (and signed) earns the device a point
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("point", reports.size())).toString();
        }
        if (path.endsWith("/get_ad")) {
            return new JSONObject().put("code", 200).put("search_id", p.get("search_id")).put("ads", ads).toString();
        }
        return "{\"code\":404,\"msg\":\"unknown\"}";
    }

    public static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
