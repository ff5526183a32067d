/*
 * Keeps per-account playback progress in SQLite, one row per VOD id with watched length, total
 * length and the epoch-millisecond time of the last save. setup picks the file from the account
 * key and must run before getInstance. replace saves progress and stamps the current time, search
 * reads it back or gives null, and deleteOldData removes rows not saved for 90 days. A version
 * change drops and recreates the table.
 */
package com.android.siptv.stalker_iptv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.android.siptv.stalker_iptv.define.VodWatchData;

import java.util.Date;
import java.util.Locale;

public class VodWatchDB extends SQLiteOpenHelper {
    private static final String TAG = VodWatchDB.class.getSimpleName();
    private static final String DATABASE_NAME = "vod_watch_%02d.db";
    private static final String DATABASE_NAME_LONG = "vod_watch_%04d.db";
    private static final int DATABASE_VERSION = 1;
    private static VodWatchDB _instance;

    /**
     * Same naming rule as the history database: 5 gives vod_watch_05.db and 250 gives
     * vod_watch_0250.db.
     */
    public static String getDbName(int account_key) {
        if (account_key < 100) {
            return String.format(Locale.US, DATABASE_NAME, account_key);
        }
        else {
            return String.format(Locale.US, DATABASE_NAME_LONG, account_key);
        }
    }

    /**
     * Replaces the shared helper on every call, switching later getInstance calls to that
     * account's file.
     */
    public static void setup(Context context, int account_key) {
        _instance = new VodWatchDB(context, account_key);
    }

    public static VodWatchDB getInstance() {
        if (_instance == null) {
            throw new IllegalStateException("먼저 setup() 함수를 호출하여 객체를 생성해주어야 합니다!!");
        }
        return _instance;
    }

    private VodWatchDB(Context context, int account_key) {
        super(context, getDbName(account_key), null, DATABASE_VERSION);
    }

    static final class VodWatchDbEntry implements BaseColumns {
        static final String TABLE_NAME = "vod_watch";
        static final String COLUMN_WATCH_LENGTH = "watch_length";
        static final String COLUMN_TOTAL_LENGTH = "total_length";
        static final String COLUMN_MODIFIED_DATE = "modified_date";

        static final String[] ALL_COLUMNS = new String[] {
                _ID,
                COLUMN_WATCH_LENGTH,
                COLUMN_TOTAL_LENGTH,
                COLUMN_MODIFIED_DATE
        };
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The VOD id is the primary key, so each id has at most one progress row.
        db.execSQL("CREATE TABLE " + VodWatchDbEntry.TABLE_NAME + " ("
                + VodWatchDbEntry._ID + " TEXT PRIMARY KEY, "
                + VodWatchDbEntry.COLUMN_WATCH_LENGTH + " INTEGER, "
                + VodWatchDbEntry.COLUMN_TOTAL_LENGTH + " INTEGER, "
                + VodWatchDbEntry.COLUMN_MODIFIED_DATE + " INTEGER "
                + " );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + VodWatchDbEntry.TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * REPLACE overwrites any earlier row for the id, so only the last saved lengths and time
     * remain; returns false if no row id came back.
     */
    public boolean replace(String vod_id, long watch_length, long total_length) {
        SQLiteDatabase db = getWritableDatabase();
        long newRowId = -1;
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(VodWatchDbEntry._ID, vod_id);
            values.put(VodWatchDbEntry.COLUMN_WATCH_LENGTH, watch_length);
            values.put(VodWatchDbEntry.COLUMN_TOTAL_LENGTH, total_length);
            // Milliseconds since the epoch, compared by deleteOldData against its cutoff.
            values.put(VodWatchDbEntry.COLUMN_MODIFIED_DATE, new Date().getTime());

            newRowId = db.replace(VodWatchDbEntry.TABLE_NAME, null, values);

            db.close();

            if (newRowId != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no row has this id; the primary key keeps the count at 0 or 1, so the
     * count check passes only for a match.
     */
    public VodWatchData search(String vod_id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(VodWatchDbEntry.TABLE_NAME, VodWatchDbEntry.ALL_COLUMNS,
                VodWatchDbEntry._ID + " = ?", new String[] {vod_id}, null, null, null);

        VodWatchData vodWatchData = null;
        if (cursor.getCount() == 1 && cursor.moveToFirst()) {
            vodWatchData = new VodWatchData(
                    cursor.getLong(cursor.getColumnIndex(VodWatchDbEntry.COLUMN_WATCH_LENGTH)),
                    cursor.getLong(cursor.getColumnIndex(VodWatchDbEntry.COLUMN_TOTAL_LENGTH)),
                    new Date(cursor.getLong(cursor.getColumnIndex(VodWatchDbEntry.COLUMN_MODIFIED_DATE))));
        }
        cursor.close();

        return vodWatchData;
    }

    public void deleteOldData() {
        // 90 days in milliseconds: 90 × 86,400,000 = 7,776,000,000. The L suffix keeps the product
        // in long; as int it would exceed 2,147,483,647 and wrap.
        long _7days_ago = 90L * 24 * 60 * 60 * 1000;
        Date yesterday = new Date(System.currentTimeMillis() - _7days_ago);
        long yesterday_longtype = yesterday.getTime();

        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // Strict less-than keeps a row saved exactly at the cutoff; the text argument is
            // compared numerically because the column has INTEGER affinity.
            db.delete(VodWatchDbEntry.TABLE_NAME,
                    VodWatchDbEntry.COLUMN_MODIFIED_DATE + " < ?",
                    new String[] {String.valueOf(yesterday_longtype)});

            db.close();
        }
    }
}
