package com.telsalia.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.StartApp;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.CookieStore;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.UserRegBeforeData;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(HTTP.SERVER);
        server.stop();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void openingTheAppShowsTheHomeTab() throws Exception {
        Activity main = StartApp.openFromLauncher(null);
        settle();
        settle();
        String home = texts(main.findViewById(R.id.fragmentMainBox));
        assertTrue(home, home.contains("每日签到") && home.contains("欢迎使用任务平台"));
    }

    private String answer;

    private void send(Request request) throws InterruptedException {
        answer = null;
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            public void onError(Call call, IOException e) {
                answer = "error";
            }

            public void onSuccess(Call call, String body) {
                answer = body;
            }
        });
        while (answer == null) settle();
    }

    @Test
    public void loggingInFromTheMineTabShowsTheMember() throws Exception {
        send(new Request.Builder().url(ApiUrls.BASE_REGISTER_BEFORE).build());
        UserRegBeforeData form = JSON.parseObject(answer, UserRegBeforeData.class);
        send(new Request.Builder().url(ApiUrls.BASE_REGISTER).post(new FormBody.Builder()
                .add(form.getUsername(), "13800000001").add(form.getPassword(), "secret1")
                .add(form.getPassword2(), "secret1").add(form.getEmail(), "13800000001@qq.com")
                .add("formhash", form.getFormhash()).add("agreebbrule", form.getBbRulesHash()).build()).build());
        // signed out on this device, as after a logout
        CookieStore.getInstance(RuntimeEnvironment.getApplication()).getCookieStore().removeAll();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        main.findViewById(R.id.menuMine).performClick();
        settle();
        main.findViewById(R.id.loginOrRegister).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        assertTrue(login.isFinishing());

        controller.pause().resume();
        settle();
        assertEquals("UID: 00001", ((TextView) main.findViewById(R.id.realName)).getText().toString());
        assertEquals("管理员", ((TextView) main.findViewById(R.id.groupTitle)).getText().toString());
    }
}
