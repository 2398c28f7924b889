package com.telsalia.task.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telsalia.task.activity.PatternUnlockActivity;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of every screen: toasts, sizes, dates, hashes and the session kept in MyApplication.
 */
public class Function {

    // 未登录：去登录
    public static void login(Context context) {
        Jump.login(context);
    }

    // 未登录：手势密码解锁后登录
    public static void openPattern(Context context) {
        context.startActivity(new Intent(context, PatternUnlockActivity.class));
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Colours the status bar, e.g. "#7d96ff"; "FULLSCREEN" lets the content run under it. */
    public static void setStatusBarColor(Context context, String color) {
        Window window = ((Activity) context).getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (color.equals("FULLSCREEN")) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Lowercase hex MD5 of text, as the server signs with. */
    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Today as yyyyMMdd, added to the salts of signed requests. */
    public static String getDayline() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /** The date of a time stamp given in seconds. */
    public static String timeFormat(String pattern, String seconds) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
    }

    public static String timeFormat(String pattern, long seconds) {
        return timeFormat(pattern, String.valueOf(seconds));
    }

    /** Hides the characters from start up to end with stars, e.g. a phone number used as a name. */
    public static String getStarString(String content, int start, int end) {
        if (content == null || content.length() < end) return content;
        StringBuilder stars = new StringBuilder();
        for (int i = start; i < end; i++) stars.append('*');
        return content.substring(0, start) + stars + content.substring(end);
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    public static void dialogFullWidth(Context context, AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static void setViewCornerRadius(Context context, View view, int radiusDp) {
        final int radius = dpToPx(context, radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static UserProfileData getUserProfile(Context context) {
        return ((MyApplication) context.getApplicationContext()).getUserProfile();
    }

    public static CommonData getCommonData(Context context) {
        return ((MyApplication) context.getApplicationContext()).getCommonData();
    }

    public static String getOAID(Context context) {
        return ((MyApplication) context.getApplicationContext()).getOAID();
    }

    /** The app's folder for pictures, made when missing. */
    public static String createMyPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "telsalia");
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath();
    }
}
