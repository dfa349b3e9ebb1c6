/*
 * Process-wide SQLite helper for dravivan_ad.db at schema version 1, holding the zm_campaign and
 * zm_track tables. getInstance builds it once from the application context, onCreate creates both
 * tables when the database is first created, and onUpgrade only logs.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;

public final class DravivanDbHelper extends SQLiteOpenHelper {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built helper.
     */
    public static volatile DravivanDbHelper instance;


    public DravivanDbHelper(Context context) {
        super(context, "dravivan_ad.db", null, 1);
    }

    /**
     * 获取单例实例
     */
    public static DravivanDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DravivanDbHelper.class) {
                // A null context before any instance exists returns null, and a later call with a
                // context can still create the helper. Using the application context keeps an
                // Activity from being held by the singleton.
                if (instance == null && context != null) {
                    instance = new DravivanDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            // Skips table creation when the database is null, closed or read-only, or when
            // checking it throws.
            if (db == null || !db.isOpen() || db.isReadOnly())
                return;
        } catch (Exception e) {
            return;
        }
        try {
            // IF NOT EXISTS makes each statement harmless to rerun; if the first one throws, the
            // second is never attempted and only a log entry remains.
            db.execSQL("CREATE TABLE IF NOT EXISTS zm_campaign (campaign_id TEXT PRIMARY KEY,unit_id TEXT NOT NULL,ad_type TEXT NOT NULL,ad_group_id TEXT NOT NULL,bundle TEXT NOT NULL,campaign_status INTEGER DEFAULT 0,extend_type INTEGER DEFAULT 0,create_time INTEGER,expire INTEGER,price REAL,campaign_data TEXT,is_hb INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS zm_track (event_id TEXT PRIMARY KEY,track_event_type INTEGER DEFAULT 0,event_name TEXT NOT NULL DEFAULT '',session_id TEXT NOT NULL DEFAULT '',event_status INTEGER ,event_priority INTEGER,event_storage_time INTEGER,event_data TEXT NOT NULL,is_hb INTEGER DEFAULT 0)");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, ExceptionMessages.format("    >> [MATDBHelper] onCreate Failed: ", e));
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated, so a higher version number changes no tables.
        DeveloperLog.LogD("MATDBHelper", "Upgrading database from version " + oldVersion + " to " + newVersion);
    }
}
