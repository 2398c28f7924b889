/*
 * Downloads an APK through the system DownloadManager and hands the finished file to the package
 * installer. download enqueues the request into the public Download folder, keeps the manager and
 * id in fields, and registers a receiver for the completion broadcast. That receiver installs the
 * file for the stored id and unregisters itself when the broadcast names that id. installApk and
 * installApkByUri turn a file or content URI into a path, check that the file exists, and start
 * ACTION_VIEW with a FileProvider URI from API 24 or a file URI below it.
 */
package com.sydedex.sdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    /**
     * The manager and downloadId are set by download and overwritten on each call. The receiver
     * and getDownloadPercent read them, so they need download to have run first.
     */
    private DownloadManager downloadManager;
    private Context context;
    private long downloadId;
    private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver();

    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("TAG", "----- getDownloadPercent   =" + getDownloadPercent(downloadId));
            Log.e("TAG", "----- getDownloadPercent  intent.getAction() =" + intent.getAction());
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // The file installed is the one for the stored downloadId. getUriForDownloadedFile
                // gives null when that download did not succeed, and installApk logs that case and
                // returns.
                Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                installApk(context, uri);
                // The broadcast's own id only decides whether the receiver unregisters. It is
                // removed through the stored context, the one it was registered on.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                    DownloadUtils.this.context.unregisterReceiver(this);
                }
            }
        }
    }

    public DownloadUtils(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * 获取下载进度百分比
     */
    private int getDownloadPercent(long downloadId){
        // Returns the whole percent of bytes received for one download, or 0 when no row matches
        // the id.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        try {
            if(cursor.moveToFirst()){
                long bytes_downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long bytes_total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // A total that is not yet known, or is 0, skips the division. Multiplying in long
                // before dividing keeps precision, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                if (bytes_total > 0) {
                    return (int) (bytes_downloaded * 100L / bytes_total);
                }
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * Builds a path in the external Download folder, e.g. app.apk gives <external
     * storage>/Download/app.apk, the same folder that download targets.
     */
    public static String getDownloadPath(String fileName) {
        StringBuilder path = new StringBuilder();
        path.append(Environment.getExternalStorageDirectory());
        path.append("/Download/");
        path.append(fileName);
        return path.toString();
    }

    public static void installApk(Context context, Uri apkUri) {
        if (apkUri == null) {
            Log.e(TAG, "Download apk failed,empty apk uri");
            return;
        }
        Log.e(TAG, "Download apk finish ,apkUri:" + apkUri.toString());
        String filePath = getFilePathFromUri(context, apkUri);
        if (filePath == null) {
            Log.e(TAG, "Apk file is not exist.");
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, "Apk file is not exist.");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an Activity,
        // such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data = null;
        if (Build.VERSION.SDK_INT >= 24) {
            String authority = new StringBuilder().append(SdkUtils.getPackageName(context)).append(
                    ".HippoFileProvider").toString();
            Log.d(TAG, authority);
            data = FileProvider.getUriForFile(context, authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        Log.d(TAG, "Install apk,\ndata:" + data);
        // Failures to start the installer, such as no activity handling the intent, are logged
        // rather than thrown.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Start system install activity exception: %s" + e.getLocalizedMessage());
        }
    }

    /**
     * Follows the same flow as installApk with the arguments swapped. Here the FileProvider lookup
     * also sits inside the try, so its exceptions are logged instead of propagating.
     */
    public static void installApkByUri(Uri apkUri, Context context) {
        if (apkUri == null) {
            Log.e(TAG, "Download apk failed,empty apk uri");
            return;
        }
        Log.i(TAG, "Download apk finish ,apkUri:%s" + apkUri.toString());
        String filePath = getFilePathFromUri(context, apkUri);
        if (filePath == null) {
            Log.e(TAG, "Apk file is not exist.");
            return;
        }
        File file = new File(filePath);
        if (!file.getAbsoluteFile().exists()) {
            Log.e(TAG, "Apk file is not exist.-->" + file.getAbsolutePath());
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) { // 判读版本是否在7.0以上
                if (!file.getAbsoluteFile().exists()) {
                    Log.e("SDKLOG", "Apk file is not exist.-->" + file.getAbsolutePath());
                    return;
                }
                Uri data = FileProvider.getUriForFile(context, SdkUtils.getPackageName(
                                context) + ".HippoFileProvider",
                        file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                Log.i(TAG, "Install apk,\ndata: %s" + data);
            } else {
                Uri data = Uri.fromFile(file);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                Log.i(TAG, "Install apk,\ndata: %s" + data);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.i(TAG, "Start system install activity exception: %s" + e.getLocalizedMessage());
        }
    }

    /**
     * Get a file path from a Uri: the path of a file Uri, or the _data field
     * for content Uris.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    private static String getFilePathFromUri(Context context, Uri uri) {
        // A missing or file scheme uses the URI's path directly, and a content URI reads the _data
        // column of its first row. Any other scheme, an empty or null query result, or a missing
        // column gives null.
        if (uri == null) {
            return null;
        }
        String path = null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, new String[] { "_data" }, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("_data");
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return path;
    }

    public void download(String url,String title){
        // The file name is everything after the last slash, so a URL ending in /files/app.apk
        // saves app.apk. With no slash, lastIndexOf gives -1 and the whole string is used.
        String apkName = url.substring(url.lastIndexOf("/") + 1);
        DownloadManager.Request request = null;
        try {
            // The Request constructor throws for URIs that are not http or https, which ends the
            // call before anything is enqueued.
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (Exception ex) {
            Log.d(TAG, "downLoad failed :%s" + ex.getLocalizedMessage());
            return;
        }
        request.setTitle(title);
        request.setDescription(title);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir("/Download/", apkName);
        downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(
                Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        try {
            // Unregistering first keeps a repeat call from registering the same receiver twice.
            // The IllegalArgumentException thrown when it was not registered is expected and
            // ignored.
            context.unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        context.registerReceiver(downloadReceiver, filter);
    }
}
