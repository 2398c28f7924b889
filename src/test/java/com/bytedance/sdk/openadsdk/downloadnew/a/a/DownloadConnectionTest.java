package com.bytedance.sdk.openadsdk.downloadnew.a.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.ss.android.socialbase.downloader.i.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/** The downloader host's side of g: one file, behind a redirect, sent gzip-encoded. */
@RunWith(RobolectricTestRunner.class)
public class DownloadConnectionTest {

    @Test
    public void downloadFollowsRedirectAndUnwrapsGzip() throws Exception {
        final byte[] apk = new byte[5000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                tokens.add(exchange.getRequestHeaders().getFirst("X-Token"));
                if (exchange.getRequestURI().getPath().equals("/old.apk")) {
                    exchange.getResponseHeaders().add("Location",
                            "http://127.0.0.1:" + server.getAddress().getPort() + "/new.apk");
                    exchange.sendResponseHeaders(302, -1);
                } else {
                    exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                    exchange.sendResponseHeaders(200, 0);
                    OutputStream out = new GZIPOutputStream(exchange.getResponseBody());
                    out.write(apk);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/old.apk";
            List<com.ss.android.socialbase.downloader.g.e> headers = new ArrayList<>();
            headers.add(new com.ss.android.socialbase.downloader.g.e("X-Token", "t1"));

            e response = new g(RuntimeEnvironment.getApplication()).a(1, url, headers);

            assertEquals(200, response.b());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = response.a();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            response.d();
            assertArrayEquals(apk, body.toByteArray());
            assertEquals(2, tokens.size());
            assertEquals("t1", tokens.get(0));
            assertEquals("t1", tokens.get(1));
        } finally {
            server.stop(0);
        }
    }
}
