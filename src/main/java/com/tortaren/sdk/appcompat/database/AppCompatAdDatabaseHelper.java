/*
 * Creates and upgrades the SQLite file that holds one row per ad show or click. A fresh install
 * runs CREATE_TABLE directly. A database below version 2 is migrated by renaming the old table,
 * creating the new one with ad_channel, copying the rows across with NULL in that column, and
 * dropping the renamed copy.
 */
package com.tortaren.sdk.appcompat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppCompatAdDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Values stored in the ad_type column. The sqlite manager's query constants embed the splash
     * and feed values to exclude or select those types.
     */
    public static final int AD_TYPE_VIDEO = 0;

    public static final int AD_TYPE_FULLSCREEN = 1;

    public static final int AD_TYPE_INTERACTION = 2;

    public static final int AD_TYPE_SPLASH = 3;

    public static final int AD_TYPE_INTERACTION_FULL = 4;

    public static final int AD_TYPE_FEED = 5;

    public static final String TABLE_NAME = "record";

    /*** version:2 add column: ad_channel **/
    private static final int VERSION_ADD_CHANNEL_FIELD = 2;

    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "
            + "ad_request_id TEXT NOT NULL, "
            + "ad_type INTEGER NOT NULL, "
            + "ecpm INTEGER, "
            + "action_type INTEGER NOT NULL, "
            + "created_at INTEGER NOT NULL, "
            + "ad_channel TEXT"
            + ");";

    private static final String CREATE_TEMP_TABLE = "ALTER TABLE " + TABLE_NAME + " RENAME TO TEMP_" + TABLE_NAME;
    private static final String DROP_TEMP_TABLE = "DROP TABLE TEMP_" + TABLE_NAME;

    public AppCompatAdDatabaseHelper(Context context) {
        super(context, "ad_record.db", null, VERSION_ADD_CHANNEL_FIELD);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The copy runs only when moving from below 2 to exactly 2. The four statements must run
        // in this order because the insert reads from the renamed table before it is dropped.
        if (oldVersion < VERSION_ADD_CHANNEL_FIELD && newVersion == VERSION_ADD_CHANNEL_FIELD) {
            db.execSQL(CREATE_TEMP_TABLE);
            db.execSQL(CREATE_TABLE);
            db.execSQL(INSERT_OLD_DATA);
            db.execSQL(DROP_TEMP_TABLE);
        }

    }

    //插入老的数据
    private static final String INSERT_OLD_DATA = "INSERT INTO " + TABLE_NAME + " SELECT *, NULL FROM TEMP_" + TABLE_NAME;
}
