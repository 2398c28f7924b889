package com.sydedex.sdk.util;

import android.content.Context;
import android.net.Uri;

/**
 * APK 路径与安装，用 DownloadUtils 的下载目录和 FileProvider 安装
 */
public class ApkInstaller {

    public static String getApkPath(String fileName) {
        return DownloadUtils.getDownloadPath(fileName);
    }

    public static String getFilePath(String fileName) {
        return DownloadUtils.getDownloadPath(fileName);
    }

    public static void installApkByUri(Uri uri, Context context) {
        DownloadUtils.installApkByUri(uri, context);
    }

    public static void install(Uri uri, Context context) {
        DownloadUtils.installApkByUri(uri, context);
    }
}
