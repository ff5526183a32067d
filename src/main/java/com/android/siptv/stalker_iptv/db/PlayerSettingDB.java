/*
 * Stores one player-type choice per MAC address string in a SQLite file named by a group number,
 * and keeps the save time so old rows can expire. setup must run before getInstance, which
 * otherwise throws. replace upserts a row, search reads it back as a PlayerSetting, and
 * deleteOldData removes rows saved more than 90 days ago. Both write methods open the database and
 * close it again before returning.
 */
package com.android.siptv.stalker_iptv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.android.siptv.stalker_iptv.define.PlayerSetting;

import java.util.Date;
import java.util.Locale;

public class PlayerSettingDB extends SQLiteOpenHelper {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = PlayerSettingDB.class.getSimpleName();

    /**
     * Holds the helper that getInstance returns; each setup call replaces it, so a later setup
     * with another group number switches to another database file.
     */
    private static PlayerSettingDB _instance;
    public static void setup(Context context, int groupNumber) {
        _instance = new PlayerSettingDB(context, groupNumber);
    }
    public static PlayerSettingDB getInstance() {
        //noinspection ConstantConditions
        if( _instance == null ) {
            throw new IllegalStateException("먼저 setup() 함수를 호출하여 객체를 생성해주어야 합니다!!");
        }
        return _instance;
    }

    private PlayerSettingDB(Context context, int groupNumber) {
        super(context, getDbName(groupNumber), null, DATABASE_VERSION);
    }

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "player_setting_%02d.db";
    private static final String DATABASE_NAME_LONG = "player_setting_%04d.db";

    static final class PlayerSettingDbEntry implements BaseColumns {
        static final String TABLE_NAME = "player_setting";
        //_id
        static final String COLUMN_PLAYER_TYPE = "player_type";
        static final String COLUMN_MODIFIED_DATE = "modified_date";

        static final String[] ALL_COLUMNS = { _ID,
                COLUMN_PLAYER_TYPE,
                COLUMN_MODIFIED_DATE };
    }

    // database name
    public static String getDbName(int groupNumber) {
        String db_name_format = DATABASE_NAME;
        // Names use two digits below 100 and four digits from 100 on: group 5 gives
        // player_setting_05.db and group 123 gives player_setting_0123.db.
        if( groupNumber >= 100 ) {
            db_name_format = DATABASE_NAME_LONG;
        }

        return String.format(Locale.US, db_name_format, groupNumber);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id holds the MAC address, so the primary key keeps one row per address; modified_date
        // holds epoch milliseconds.
        String SQL_CREATE_TABLE =
                "CREATE TABLE " + PlayerSettingDbEntry.TABLE_NAME + " (" +
                        PlayerSettingDbEntry._ID + " TEXT PRIMARY KEY, " +
                        PlayerSettingDbEntry.COLUMN_PLAYER_TYPE + " INTEGER, " +
                        PlayerSettingDbEntry.COLUMN_MODIFIED_DATE + " INTEGER " +
                        " );";
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards all saved settings rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + PlayerSettingDbEntry.TABLE_NAME);
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Sending downgrades through onUpgrade rebuilds the table instead of leaving
        // SQLiteOpenHelper's default downgrade behaviour in place.
        onUpgrade(db, oldVersion, newVersion);
    }

    public boolean replace(String macAddr, int playerType) {
        SQLiteDatabase db = getWritableDatabase();
        boolean result = false;
        if( db != null ) {
            ContentValues cv = new ContentValues();
            cv.put(PlayerSettingDbEntry._ID, macAddr);
            cv.put(PlayerSettingDbEntry.COLUMN_PLAYER_TYPE, playerType);
            cv.put(PlayerSettingDbEntry.COLUMN_MODIFIED_DATE, new Date().getTime());
            // replace is SQLite INSERT OR REPLACE on the _id key, so saving an address again
            // overwrites its type and refreshes its date; it returns -1 on failure.
            long insertRows = db.replace(PlayerSettingDbEntry.TABLE_NAME, null, cv);
            db.close();
            if( insertRows != -1 ) {
                result = true;
            }
        }
        return result;
    }

    public PlayerSetting search(String macAddr) {
        PlayerSetting result = null;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(PlayerSettingDbEntry.TABLE_NAME,
                PlayerSettingDbEntry.ALL_COLUMNS,
                PlayerSettingDbEntry._ID + " = ?",
                new String[] { macAddr },
                null,
                null,
                null);
        // The primary key allows at most one match; with no match, result stays null.
        if( cursor.getCount() == 1 ) {
            cursor.moveToFirst();
            // The date is rebuilt from the stored epoch milliseconds.
            result = new PlayerSetting(
                    cursor.getInt(cursor.getColumnIndex(PlayerSettingDbEntry.COLUMN_PLAYER_TYPE)),
                    new Date(cursor.getLong(cursor.getColumnIndex(PlayerSettingDbEntry.COLUMN_MODIFIED_DATE)))
            );
        }
        cursor.close();

        return result;
    }

    public void deleteOldData() {
        //현재로부터 3개월 이전
        Date date_3 = new Date(System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30 * 3));
        long time_3 = date_3.getTime();

        SQLiteDatabase db = getWritableDatabase();
        if( db != null ) {
            // Rows saved before the cutoff are removed; a row saved exactly at the cutoff stays.
            db.delete(PlayerSettingDbEntry.TABLE_NAME,
                    PlayerSettingDbEntry.COLUMN_MODIFIED_DATE + " < ?",
                    new String[]{
                            String.valueOf(time_3)
                    });
            db.close();
        }
    }
}
