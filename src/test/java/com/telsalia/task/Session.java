package com.telsalia.task;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.CookieStore;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.data.UserRegBeforeData;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests: members made and signed in through the app's own requests to the backend stand-in
 * (HTTP.SERVER must point at it). The first member made on a new server is its administrator.
 */
public class Session {

    private static String answer;

    /** Runs the main looper (where answers arrive) for about 2 s of its clock. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The body the server answered to request. */
    public static String send(Request request) throws InterruptedException {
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
        return answer;
    }

    /** Registers username (password "secret1"); the server signs the new member in. */
    public static void register(String username) throws InterruptedException {
        UserRegBeforeData form = JSON.parseObject(send(new Request.Builder().url(ApiUrls.BASE_REGISTER_BEFORE).build()), UserRegBeforeData.class);
        send(new Request.Builder().url(ApiUrls.BASE_REGISTER).post(new FormBody.Builder()
                .add(form.getUsername(), username).add(form.getPassword(), "secret1")
                .add(form.getPassword2(), "secret1").add(form.getEmail(), username + "@qq.com")
                .add("formhash", form.getFormhash()).add("agreebbrule", form.getBbRulesHash()).build()).build());
    }

    /** Signs username in and keeps its profile in MyApplication, as the login screen does. */
    public static UserProfileData login(String username) throws InterruptedException {
        CookieStore.getInstance(RuntimeEnvironment.getApplication()).getCookieStore().removeAll();
        UserProfileData profile = JSON.parseObject(send(new Request.Builder().url(ApiUrls.BASE_LOGIN).post(new FormBody.Builder()
                .add("username", username).add("password", "secret1").build()).build()), UserProfileData.class);
        ((MyApplication) RuntimeEnvironment.getApplication()).setUserProfileData(profile);
        return profile;
    }

    /** Signs out on this device: no cookies, no profile. */
    public static void logout() {
        CookieStore.getInstance(RuntimeEnvironment.getApplication()).getCookieStore().removeAll();
        ((MyApplication) RuntimeEnvironment.getApplication()).clearUserProfile();
    }
}
