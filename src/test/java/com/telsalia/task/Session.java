package com.telsalia.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.activity.SelectImageActivity;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.CookieStore;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.data.UserRegBeforeData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    /** The picture picker caller opened: a picture from the gallery, uploaded, handed back to caller. */
    public static void pickPicture(Activity caller) throws Exception {
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), open.getComponent().getClassName());
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, open).setup().get();
        select.findViewById(R.id.selectImage).performClick();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();
        assertTrue(select.isFinishing());
        shadowOf(caller).receiveResult(open, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /** The size of the picture view shows once those on their way have come, e.g. "40x40". */
    public static String shown(ImageView view) throws InterruptedException {
        settle();
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** A width x height picture sent as SelectImageActivity sends it; the path the server keeps it at. */
    public static String upload(int width, int height) throws InterruptedException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return JSON.parseObject(send(new Request.Builder().url(ApiUrls.BBS_ATTACH_UPLOAD).post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("Filedata", "a.png", RequestBody.create(MediaType.parse("image/*"),
                        png.toByteArray())).build()).build())).getString("messagestr");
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

    /** The answer to a plugin call (id and ac), posting form when there is one. */
    public static String task(String idAc, FormBody form) throws InterruptedException {
        Request.Builder request = new Request.Builder().url("http://api.taskapp.example/plugin.php?mobile=2&id=" + idAc);
        return send(form == null ? request.build() : request.post(form).build());
    }

    /**
     * 13800000003 gets n joins passed: n one-step tasks at 0.50 posted by 13800000002, let through by
     * the administrator 13800000001, done and passed, as the screens send it (the three members exist).
     */
    public static void passedWork(int n) throws InterruptedException {
        String formhash = login("13800000002").getVariables().getFormhash();
        for (int i = 0; i < n; i++) {
            task("yz_task:index&ac=post", new FormBody.Builder().add("stepType0", "collectInfo").add("title0", "你的昵称")
                    .add("stepCount", "1").add("taskType", "简单关注").add("taskTypeNumber", "6").add("className", "关注")
                    .add("title", "关注" + i).add("reward", "0.50").add("num", "10").add("deposit", "").add("formhash", formhash).build());
        }
        login("13800000001");
        List<String> tids = new ArrayList<>(), lids = new ArrayList<>();
        for (TaskRewardData task : JSON.parseArray(task("yz_task:index&ac=list&order=audit&page=1", null), TaskRewardData.class)) {
            task("yz_task:admin&ac=adminAudit&tid=" + task.getTid(), new FormBody.Builder().add("result", "pass").add("reason", "关注")
                    .add("type", "简单关注").build());
            tids.add(task.getTid());
        }
        formhash = login("13800000003").getVariables().getFormhash();
        for (String tid : tids) {
            task("yz_task:index&ac=join&tid=" + tid + "&pid=0", null);
            String lid = JSON.parseObject(task("yz_task:index&ac=view&tid=" + tid, new FormBody.Builder().add("error", "no").build()),
                    TaskRewardData.class).getLid();
            task("yz_task:index&ac=collect&tid=" + tid, new FormBody.Builder().add("collectInfo0", "小明").add("step0", "0")
                    .add("stepType0", "collectInfo").add("stepCount", "1").add("lid", lid).add("subcollect", "true")
                    .add("formhash", formhash).build());
            lids.add(lid);
        }
        login("13800000002");
        for (String lid : lids) {
            task("yz_task:manage&ac=audit&lid=" + lid, new FormBody.Builder().add("auditType", "TYPE_YES").add("reason", "").build());
        }
    }

    /** Signs out on this device: no cookies, no profile. */
    public static void logout() {
        CookieStore.getInstance(RuntimeEnvironment.getApplication()).getCookieStore().removeAll();
        ((MyApplication) RuntimeEnvironment.getApplication()).clearUserProfile();
    }
}
