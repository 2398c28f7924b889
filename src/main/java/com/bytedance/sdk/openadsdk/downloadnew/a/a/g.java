/*
 * Opens HTTP connections for the downloader's connection interface and wraps each successful
 * response in a small object that exposes the body stream, the headers and the status. The public
 * a(id, url, headers) calls the private a(url, headers), which sets default and caller headers,
 * connects and follows 3xx responses itself by recursing on the Location header. Only a 2xx result
 * is wrapped: the headers are copied once into a map with lower-cased keys, and the body is
 * wrapped in a GZIPInputStream when the content encoding mentions gzip. The caller ends the
 * exchange through d(), which disconnects.
 */
package com.bytedance.sdk.openadsdk.downloadnew.a.a;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mob.mobapm.instrumentation.MobInstrumented;
import com.mob.mobapm.proxy.URLConnectionInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

@MobInstrumented
public class g implements com.ss.android.socialbase.downloader.i.f {

    /**
     * Held weakly, so this object does not keep the context alive.
     */
    protected final WeakReference<Context> a;

    public g(Context context) {
        a = new WeakReference<>(context);
    }

    @Override
    public com.ss.android.socialbase.downloader.i.e a(int id, final String url, final List<com.ss.android.socialbase.downloader.g.e> headers) throws IOException {
        // Null here means the URL was empty, a redirect had no target, or opening failed before a
        // connection object existed.
        final HttpURLConnection connection = a(url, headers);
        if (connection == null) return null;

        final int responseCode = connection.getResponseCode();

        // 4xx and 5xx responses, which the helper returns unchanged, are disconnected and reported
        // as null.
        if (responseCode < 200 || responseCode >= 300) {
            connection.disconnect();
            return null;
        }

        final Map<String, String> headerMap = a(connection);

        InputStream stream = connection.getInputStream();

        final String contentEncoding = connection.getContentEncoding();

        if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip")){
            // gzip-encoded response bodies are decompressed here
            stream = new GZIPInputStream(stream);
        }

        // Effectively final copy, so the anonymous result below can capture the stream that may
        // have been wrapped.
        final InputStream finalStream = stream;

        return new com.ss.android.socialbase.downloader.i.e() {
            @Override
            public InputStream a() {
                return finalStream;
            }

            @Override
            public String a(String name) {
                // Lower-casing the name matches the keys built by the header map, so
                // "Content-Length" and "content-length" find the same entry.
                return headerMap.get(name == null ? null : name.toLowerCase(Locale.US));
            }

            @Override
            public int b() {
                return responseCode;
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
                // Any exception from disconnecting is swallowed, so ending the exchange never
                // throws.
                try {
                    connection.disconnect();
                } catch (Exception e){
                }
            }
        };
    }


    @Nullable
    private HttpURLConnection a(String url, List<com.ss.android.socialbase.downloader.g.e> headers) {
        if (TextUtils.isEmpty(url)) return null;

        HttpURLConnection connection = null;
        try {
            if (!TextUtils.isEmpty(url) && url.startsWith("https")){
                com.bytedance.sdk.adnet.d.b.a();
            }

            URL url1 = new URL(url);
            final java.net.URLConnection urlConnection = URLConnectionInstrumentation.openConnection(url1.openConnection());
            connection = (HttpURLConnection) urlConnection;
            // Automatic redirects are off so that 3xx responses reach the branch below and are
            // followed with the same caller headers.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");

            // Caller headers are set after the defaults, so a caller header named accept or
            // connection replaces the default value.
            if (headers != null && !headers.isEmpty()){
                for (com.ss.android.socialbase.downloader.g.e header : headers){
                    connection.setRequestProperty(header.a(), header.b());
                }
            }

            connection.connect();
            int responseCode = connection.getResponseCode();

            if (responseCode >= 200 && responseCode < 300){
                return connection;
            } else if (responseCode >= 300 && responseCode < 400){
                // redirects are followed manually
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                // Each hop disconnects before recursing; a missing Location gives null, and the
                // empty check at the top turns that into a null result.
                return a(location, headers);
            }
        } catch (Exception e){
        }
        // Reached for codes outside 2xx and 3xx, where it returns the open connection, or after a
        // caught exception, where it returns whatever was assigned so far, possibly null.
        return connection;
    }

    /**
     * Keys are stored in lower case, so lookups that lower-case the name ignore letter case.
     */
    private Map<String, String> a(HttpURLConnection connection) {
        Map<String, String> map = new HashMap<>();
        // Stops at the first index that has no value; for a repeated key such as two Set-Cookie
        // headers, the later value overwrites the earlier one.
        for (int i = 0; connection.getHeaderField(i) != null; i++) {
            String key = connection.getHeaderFieldKey(i);
            String value = connection.getHeaderField(i);
            map.put(key == null ? null : key.toLowerCase(Locale.US), value);
        }
        return map;
    }
}
