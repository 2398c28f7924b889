/*
 * Turns request failure codes into feedback for the user. showError maps numeric codes, either
 * local negative failures or a few HTTP statuses, to a toast and logs each code. showMsg first
 * maps a server string code to an action number, then opens a screen or a URL, and finally toasts
 * whatever message remains.
 */
package com.telsalia.task.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.telsalia.task.activity.NewUserActivity;
import com.telsalia.task.activity.UserProfileActivity;
import com.telsalia.task.activity.bank.AssetsActivity;

/**
 * The local failure codes are negative, so they never overlap positive HTTP statuses such as 404
 * in showError.
 */
public class ApiError {
    public static final int NET_ERROR = -1; // 网路请求失败
    public static final int JSON_ERROR = -2; // Json解析错误
    public static final int DOWN_ERROR = -3; // 文件下载失败
    public static final int OTHER_ERROR = -4; // 其他错误

    public static void showError(Context context,int code){
        switch (code){
            case NET_ERROR:
                Function.toast(context,"网络请求失败！");
                break;
            case JSON_ERROR:
                Function.toast(context,"数据解析错误！");
                break;
            case DOWN_ERROR:
                Function.toast(context,"文件下载失败！");
                break;
            // 404, 502 and 503 share the busy message. Any other status, e.g. 500, falls to
            // default as 未知错误（500）.
            case 404:
            case 502:
            case 503:
                Function.toast(context,"服务器繁忙，请稍后再试！");
                break;
            default:
                Function.toast(context,"未知错误（" + code + "）");
                break;
        }
        Log.d("tips","showError: code=" + code);
    }

    public static void showMsg(Context context,String code,String msg){
        int codeType;
        // code must not be null, since a switch on a null String throws NullPointerException.
        switch (code){
            case "login":
            case "failOpenId":
                codeType = 0;
                break;
            case "openid":
                codeType = 1;
                break;
            case "newUser":
                codeType = 2;
                break;
            case "money":
                codeType = 3;
                break;
            case "url":
                codeType = 4;
                break;
            default:
                codeType = -1; //不需要处理
                break;
        }

        switch (codeType){
            case 0:
                Jump.login(context);
                break;
            case 1:
                context.startActivity(new Intent(context, UserProfileActivity.class));
                break;
            case 2:
                context.startActivity(new Intent(context, NewUserActivity.class));
                break;
            case 3:
                context.startActivity(new Intent(context, AssetsActivity.class));
                break;
            case 4:
                Uri uri = Uri.parse(msg);
                context.startActivity(new Intent(Intent.ACTION_VIEW,uri));
                // msg held the URL itself, so clearing it suppresses the final toast.
                msg = ""; //不弹出消息框
                break;
            default:
                // Only unrecognised codes get a fallback text. The navigation cases keep a null or
                // empty msg and show nothing.
                if(msg == null || msg.isEmpty()) msg = "未知错误（" + code + "）";
                break;
        }
        if(msg != null && !msg.isEmpty()) Function.toast(context,msg);
    }
}
