package com.telsalia.task.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's picture folders, and posters: watermarks and saving to the gallery.
 */
public class PictureUtil {

    private static String myPath;

    /** The folder of the app's own pictures (photos to upload). */
    public static void createMyPath(Activity activity) {
        myPath = Function.createMyPath();
    }

    public static String getMyPath() {
        return myPath;
    }

    /** The gallery folder the saved pictures and downloads go to; false when it can't be made. */
    public static boolean createSavePath(Context context) {
        File dir = new File(getSavePath());
        return dir.exists() || dir.mkdirs();
    }

    public static String getSavePath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "telsalia").getPath();
    }

    /** The file behind a picture the gallery handed back. */
    public static String getRealPath(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    /** A copy of bitmap with text written at x, y (y is the base line). */
    public static Bitmap createWatermark(String tag, Bitmap bitmap, String text, int textSize, int x, int y) {
        Log.d("tag", "createWatermark: poster " + tag);
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        new Canvas(marked).drawText(text, x, y, paint);
        return marked;
    }

    /** Saves bitmap into the gallery folder and tells the user msg. */
    public static void savePicture(Activity activity, Bitmap bitmap, String msg) {
        if (!createSavePath(activity)) {
            Function.toast(activity, "保存失败！");
            return;
        }
        File file = new File(getSavePath(), System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Function.toast(activity, "保存失败！");
            return;
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Function.toast(activity, msg);
    }
}
