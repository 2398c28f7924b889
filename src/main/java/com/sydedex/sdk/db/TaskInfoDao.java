/*
 * Stores one row per ad download in the TaskInfo SQLite table and answers whether a package name,
 * download MD5 or unique key has been recorded. The singleton constructor creates the table, so
 * getInstance must run before any other method. Later calls reuse the first instance and the
 * Context saved with it. Every statement goes through the shared WindowsDbHelper, and caught
 * errors are printed and swallowed, so callers get false or nothing instead of an exception.
 */
package com.sydedex.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.sydedex.sdk.config.AdReportData;

public class TaskInfoDao {

    private static final String TABLE_NAME = "TaskInfo";
    private static TaskInfoDao instance;
    /**
     * Context from the first getInstance call; every method except createTable opens the database
     * through it.
     */
    private static Context context;

    private TaskInfoDao(Context context) {
        createTable(context);
    }

    /**
     * Only the first call's context is kept; the argument of any later call is ignored.
     */
    public static synchronized TaskInfoDao getInstance(Context context) {
        if (instance == null) {
            TaskInfoDao.context = context;
            instance = new TaskInfoDao(TaskInfoDao.context);
        }
        return instance;
    }

    /**
     * IF NOT EXISTS makes this a no-op once the table exists. No column is declared unique, so one
     * row per AdDownUrlMd5 depends on saveOrUpdate checking before it inserts.
     */
    private void createTable(Context mContext) {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (adname varchar(100),AdPackageName varchar(80),appPackName varchar(50),coral_channel_name varchar(50),AdType varchar(50),AdUniqueKey varchar(50),channelId varchar(50),AdDownUrlMd5 varchar(50))";
            WindowsDbHelper.getInstance(mContext).getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除TaskInfo表
     */
    public void clearAll() {
        try {
            String sql = "DELETE FROM " + TABLE_NAME;
            WindowsDbHelper.getInstance(context).getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert keyed on the download MD5: existsByDownloadMd5 picks UPDATE or INSERT. Example: a
     * first save with MD5 abc inserts a row, and a second save with abc rewrites that row's other
     * seven columns instead of adding one. If the existence query fails it returns false, so the
     * record is inserted.
     */
    public void saveOrUpdate(AdReportData adReportData) {
        try {
            if (existsByDownloadMd5(adReportData)) {
                String sql = "UPDATE " + TABLE_NAME + " SET adname=?,AdPackageName=?,appPackName=? ,coral_channel_name=?,AdType=?,AdUniqueKey=?,channelId=? WHERE AdDownUrlMd5=?";
                // Bind order follows the SET list, with the MD5 last for the WHERE clause.
                Object[] bindArgs = new Object[]{adReportData.getADname(), adReportData.getAdPackageName(), adReportData.getAppPackName(),
                        adReportData.getCoralChannel(), adReportData.getAdType(), adReportData.getAdUniqueKey(), adReportData.getChannelId(), adReportData.getAdDownUrlMd5()};
                WindowsDbHelper.getInstance(context).getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                String sql = "INSERT INTO " + TABLE_NAME + "(adname,AdPackageName,appPackName,coral_channel_name,AdType,AdUniqueKey,channelId,AdDownUrlMd5) VALUES (?,?,?,?,?,?,?,?)";
                Object[] bindArgs = new Object[]{adReportData.getADname(), adReportData.getAdPackageName(),
                        adReportData.getAppPackName(), adReportData.getCoralChannel(),
                        adReportData.getAdType(), adReportData.getAdUniqueKey(),
                        adReportData.getChannelId(), adReportData.getAdDownUrlMd5()};
                WindowsDbHelper.getInstance(context).getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row has this AdPackageName; a failed query also yields false.
     */
    public boolean hasPackageName(String pkgName) {
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE AdPackageName=? ";
            String[] whereArgs = new String[]{pkgName};
            cursor = WindowsDbHelper.getInstance(context).getReadableDatabase().rawQuery(sql, whereArgs);
            // count(*) always returns exactly one row, so moveToFirst needs no check before
            // reading column 0.
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            if (count > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 移除表
     */
    public void dropTable() {
        try {
            // Without IF EXISTS this throws when the table is absent, and that SQLException is
            // caught. The table is only created again when the singleton is constructed, so after
            // a drop, queries return false and writes are swallowed.
            String sql = "drop table " + TABLE_NAME;
            WindowsDbHelper.getInstance(context).getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载包的MD5
     */
    public boolean existsByDownloadMd5(AdReportData adReportData) {
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE AdDownUrlMd5=? ";
            // Appending "" turns a null MD5 into the text "null", so the bind argument is never
            // null.
            String[] whereArgs = new String[]{adReportData.getAdDownUrlMd5() + ""};
            cursor = WindowsDbHelper.getInstance(context).getReadableDatabase().rawQuery(sql, whereArgs);
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            if (count > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 唯一的key
     */
    public boolean existsByUniqueKey(String uniqueKey) {
        Cursor cursor = null;
        try {
            // DownloadDialog's click handlers use this to tell whether the ad's task has been
            // recorded.
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE AdUniqueKey=? ";
            String[] whereArgs = new String[]{uniqueKey};
            cursor = WindowsDbHelper.getInstance(context).getReadableDatabase().rawQuery(sql, whereArgs);
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            if (count > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
