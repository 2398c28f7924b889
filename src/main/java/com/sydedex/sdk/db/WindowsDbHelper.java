/*
 * Single SQLiteOpenHelper for the windowsInfo database at version 1. onCreate and onUpgrade do
 * nothing because TaskInfoDao creates its own table.
 */
package com.sydedex.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WindowsDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "windowsInfo";
    private static final int DATABASE_VERSION = 1;

    private static WindowsDbHelper instance;
    private static Context context;

    private WindowsDbHelper() {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The context goes into the static before construction because the private constructor passes
     * it to super; later arguments are ignored.
     */
    public static synchronized WindowsDbHelper getInstance(Context context) {
        if (instance == null) {
            WindowsDbHelper.context = context;
            instance = new WindowsDbHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
