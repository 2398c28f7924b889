package com.telsalia.task.base;

import android.content.Context;
import android.content.Intent;

import com.telsalia.task.activity.ContactsActivity;
import com.telsalia.task.activity.UserLoginActivity;
import com.telsalia.task.activity.WeChatActivity;
import com.telsalia.task.activity.WebBrowserActivity;

/**
 * 页面跳转
 */
public class Jump {

    // 登录账号
    public static void login(Context context) {
        context.startActivity(new Intent(context, UserLoginActivity.class));
    }

    // 未登录时验证登录（微信验证）
    public static void loginVerify(Context context) {
        Intent intent = new Intent(context, WeChatActivity.class);
        intent.putExtra("ac", "verify");
        context.startActivity(intent);
    }

    // 我的好友
    public static void contacts(Context context) {
        context.startActivity(new Intent(context, ContactsActivity.class));
    }

    // 内置浏览器，type 为空时使用 default
    public static void browser(Context context, String title, String url, String type) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra("browserType", type == null ? "default" : type);
        intent.putExtra("browserTitle", title);
        intent.putExtra("browserAddress", url);
        context.startActivity(intent);
    }
}
