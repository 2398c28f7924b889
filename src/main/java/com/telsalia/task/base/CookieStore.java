package com.telsalia.task.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The session cookies of every host, kept in SharedPreferences so that a login outlives the
 * process. HTTP's client reads and fills it; setCookieStore hands a host's cookies to the WebViews.
 */
public class CookieStore implements CookieJar {

    private static CookieStore instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Map<String, Map<String, Cookie>> cookies = new LinkedHashMap<>();

    public CookieStore(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (String host : prefs.getAll().keySet()) {
            HttpUrl url = HttpUrl.parse("http://" + host + "/");
            for (String line : prefs.getStringSet(host, new HashSet<String>())) {
                Cookie cookie = Cookie.parse(url, line);
                if (cookie != null) host(host).put(cookie.name(), cookie);
            }
        }
    }

    /** The app's store; with a null context the one made last. */
    public static synchronized CookieStore getInstance(Context context) {
        if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
            instance = new CookieStore(context);
        }
        return instance;
    }

    public CookieStore getCookieStore() {
        return this;
    }

    private Map<String, Cookie> host(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new LinkedHashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        Map<String, Cookie> map = host(url.host());
        for (Cookie cookie : list) {
            if (cookie.expiresAt() < System.currentTimeMillis()) map.remove(cookie.name());
            else map.put(cookie.name(), cookie);
        }
        Set<String> lines = new HashSet<>();
        for (Cookie cookie : map.values()) lines.add(cookie.toString());
        prefs.edit().putStringSet(url.host(), lines).apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = new ArrayList<>();
        for (Cookie cookie : getCookies(url.host())) {
            if (cookie.matches(url)) list.add(cookie);
        }
        return list;
    }

    public synchronized List<Cookie> getCookies(String host) {
        List<Cookie> list = new ArrayList<>();
        for (Cookie cookie : host(host).values()) {
            if (cookie.expiresAt() >= System.currentTimeMillis()) list.add(cookie);
        }
        return list;
    }

    public synchronized void removeAll() {
        cookies.clear();
        prefs.edit().clear().apply();
    }

    /** Gives the WebViews the cookies that requests to url carry. */
    public void setCookieStore(HttpUrl url) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        for (Cookie cookie : loadForRequest(HTTP.rewrite(url))) {
            manager.setCookie(url.toString(), cookie.name() + "=" + cookie.value());
        }
        manager.flush();
    }
}
