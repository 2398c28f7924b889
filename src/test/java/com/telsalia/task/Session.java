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
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.data.UserRegBeforeData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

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

    /** Signs out on this device: no cookies, no profile. */
    public static void logout() {
        CookieStore.getInstance(RuntimeEnvironment.getApplication()).getCookieStore().removeAll();
        ((MyApplication) RuntimeEnvironment.getApplication()).clearUserProfile();
    }
}
