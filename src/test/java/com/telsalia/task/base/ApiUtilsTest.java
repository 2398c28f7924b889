package com.telsalia.task.base;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.data.UserRegBeforeData;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HTTP.SERVER);
    }

    /** What a listener got, in order: "before", "ok:<body>" or "fail:<code>". */
    private static class Listener implements ApiUtils.onDisposeListener, ApiUtils.OnCallBack {
        final List<String> got = new ArrayList<>();

        public void onBefore(String url) {
            got.add("before");
        }

        public void onSuccess(String response) {
            got.add("ok:" + response);
        }

        public void onFailure(int code) {
            got.add("fail:" + code);
        }

        public void onError(Call call, IOException e) {
            got.add("error");
        }

        public void onSuccess(Call call, String response) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            got.add("ok:" + response);
        }

        String await() {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                String last = got.isEmpty() ? "" : got.get(got.size() - 1);
                if (!last.isEmpty() && !last.equals("before")) return last;
                Thread.yield();
            }
            throw new AssertionError("no answer");
        }

        String body() {
            String last = await();
            assertTrue(last, last.startsWith("ok:"));
            return last.substring(3);
        }
    }

    @Test
    public void aRequestToTheCodesHostLandsOnTheLocalServer() {
        Listener listener = new Listener();
        ApiUtils.get(ApiUrls.BASE_COMMON, null, listener);
        CommonData common = JSON.parseObject(listener.body(), CommonData.class);
        assertEquals("before", listener.got.get(0));
        assertEquals("0", common.getUid());
        assertEquals(3, common.getWelcome().size());
    }

    @Test
    public void failuresCarryTheCodesApiErrorTellsApart() throws IOException {
        Listener notFound = new Listener();
        ApiUtils.get("http://api.taskapp.example/plugin.php?id=yz_nothing:index&ac=none", null, notFound);
        assertEquals("fail:404", notFound.await());

        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html>站点维护中</html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        html.start();
        System.setProperty(HTTP.SERVER, "http://127.0.0.1:" + html.getAddress().getPort());
        Listener badBody = new Listener();
        ApiUtils.get(ApiUrls.BASE_COMMON, new HashMap<String, String>(), badBody);
        assertEquals("fail:-2", badBody.await());
        html.stop(0);

        Listener noServer = new Listener();
        ApiUtils.post(ApiUrls.BASE_COMMON, new HashMap<String, String>(), noServer);
        assertEquals("fail:-1", noServer.await());
        Listener noServerHttp = new Listener();
        HTTP.onRequest(new Request.Builder().url(ApiUrls.BASE_COMMON).build(), noServerHttp);
        assertEquals("error", noServerHttp.await());
    }

    @Test
    public void theSessionCookieOutlivesTheStore() {
        Listener init = new Listener();
        ApiUtils.get("http://union.taskapp.example/plugin.php?id=yz_base:index&ac=init", null, init);
        String sid = JSON.parseObject(init.body()).getString("msg");

        CookieStore reopened = new CookieStore(RuntimeEnvironment.getApplication());
        assertEquals(sid, reopened.getCookies("127.0.0.1").get(0).value());
        Listener again = new Listener();
        ApiUtils.get("http://union.taskapp.example/plugin.php?id=yz_base:index&ac=init", null, again);
        assertEquals(sid, JSON.parseObject(again.body()).getString("msg"));

        CookieStore.getInstance(RuntimeEnvironment.getApplication()).getCookieStore().removeAll();
        assertTrue(new CookieStore(RuntimeEnvironment.getApplication()).getCookies("127.0.0.1").isEmpty());
    }

    @Test
    public void loginThenProfileGivesTheMember() {
        Listener before = new Listener();
        ApiUtils.onRequest(new Request.Builder().url(ApiUrls.BASE_REGISTER_BEFORE).build(), before);
        UserRegBeforeData form = JSON.parseObject(before.body(), UserRegBeforeData.class);
        Listener register = new Listener();
        ApiUtils.onRequest(new Request.Builder().url(ApiUrls.BASE_REGISTER).post(new FormBody.Builder()
                .add(form.getUsername(), "13800000001")
                .add(form.getPassword(), "secret1")
                .add(form.getPassword2(), "secret1")
                .add(form.getEmail(), "13800000001@qq.com")
                .add("formhash", form.getFormhash())
                .add("agreebbrule", form.getBbRulesHash())
                .build()).build(), register);
        assertTrue(register.body().contains("register_succeed"));

        Map<String, String> login = new HashMap<>();
        login.put("username", "13800000001");
        login.put("password", "wrong");
        Listener refused = new Listener();
        ApiUtils.post(ApiUrls.BASE_LOGIN, login, refused);
        assertEquals("0", JSON.parseObject(refused.body(), UserProfileData.class).getVariables().getMember_uid());
        login.put("password", "secret1");
        Listener loggedIn = new Listener();
        ApiUtils.post(ApiUrls.BASE_LOGIN, login, loggedIn);
        assertEquals("login_succeed", JSON.parseObject(loggedIn.body(), UserProfileData.class).getMessage().getMessageval());

        Listener profile = new Listener();
        ApiUtils.get(ApiUrls.BASE_PROFILE, null, profile);
        UserProfileData member = JSON.parseObject(profile.body(), UserProfileData.class);
        assertEquals("1", member.getVariables().getMember_uid());
        assertEquals("13800000001", member.getVariables().getMember_username());
        assertEquals("管理员", member.getVariables().getSpace().get(0).getGroup().getGrouptitle());
    }
}
