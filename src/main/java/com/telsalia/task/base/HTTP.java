package com.telsalia.task.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one OkHttp client: session cookies from CookieStore, answers handed to the main thread.
 */
public class HTTP {

    /**
     * System property naming the server every request goes to instead of the host in its URL
     * (e.g. "http://127.0.0.1:8080"); path and query are kept. Unset, the URLs go out as written.
     */
    public static final String SERVER = "task.server";

    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder().url(rewrite(request.url())).build());
                }
            })
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    CookieStore.getInstance(null).saveFromResponse(url, cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return CookieStore.getInstance(null).loadForRequest(url);
                }
            })
            .build();

    public interface OnCallBack {
        void onError(Call call, IOException e);

        void onSuccess(Call call, String response) throws IOException;
    }

    /** The URL a request really goes to: the one of the setting, with the path and query of url. */
    static HttpUrl rewrite(HttpUrl url) {
        String server = System.getProperty(SERVER);
        if (server == null || server.isEmpty()) return url;
        HttpUrl to = HttpUrl.parse(server);
        return url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }

    /**
     * Picasso's memory cache, keyed by where a picture really comes from (rewrite): the code's
     * several names of one picture share an entry, and invalidating any of them clears it.
     */
    static Cache pictureCache(Context context) {
        final LruCache cache = new LruCache(context);
        return new Cache() {
            @Override
            public Bitmap get(String key) {
                return cache.get(served(key));
            }

            @Override
            public void set(String key, Bitmap bitmap) {
                cache.set(served(key), bitmap);
            }

            @Override
            public int size() {
                return cache.size();
            }

            @Override
            public int maxSize() {
                return cache.maxSize();
            }

            @Override
            public void clear() {
                cache.clear();
            }

            @Override
            public void clearKeyUri(String uri) {
                cache.clearKeyUri(served(uri));
            }
        };
    }

    /** A cache key (the URL, then a newline and the options) with its URL rewritten. */
    private static String served(String key) {
        int end = key.indexOf('\n');
        String url = end < 0 ? key : key.substring(0, end);
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? key : rewrite(parsed) + key.substring(url.length());
    }

    public static void onRequest(Request request, final OnCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.d("tag", "HTTP onFailure: " + call.request().url() + " " + e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callBack.onSuccess(call, body);
                        } catch (IOException e) {
                            callBack.onError(call, e);
                        }
                    }
                });
            }
        });
    }
}
