/*
 * Stores a per-account history of viewed VOD items in SQLite, one row per VOD id holding a VODInfo
 * snapshot plus a vod_type tag. setup chooses the database file from the account key and must run
 * before getInstance. replace upserts an item and then trims its vod_type to the 100 newest rows,
 * list reads one vod_type back newest first, and clear empties one vod_type. Any schema version
 * change, up or down, drops the table and recreates it, discarding saved history.
 */
package com.android.siptv.stalker_iptv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.android.siptv.stalker_iptv.define.VODInfo;

import java.util.ArrayList;
import java.util.Locale;

public class VodHistoryDB extends SQLiteOpenHelper {
    private static final String TAG = VodHistoryDB.class.getSimpleName();
    private static final String DATABASE_NAME = "vod_history_%02d.db";
    private static final String DATABASE_NAME_LONG = "vod_history_%04d.db";
    private static final int DATABASE_VERSION = 2;
    private static VodHistoryDB _instance;

    /**
     * Pads keys below 100 to two digits and others to at least four: 7 gives vod_history_07.db,
     * 100 gives vod_history_0100.db and 12345 gives vod_history_12345.db.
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
     * Each call builds a new helper for the given account and replaces the shared one, so later
     * getInstance calls reach that account's file.
     */
    public static void setup(Context context, int account_key) {
        _instance = new VodHistoryDB(context, account_key);
    }

    /**
     * Throws IllegalStateException until setup has been called at least once in the process.
     */
    public static VodHistoryDB getInstance() {
        if (_instance == null) {
            throw new IllegalStateException("먼저 setup() 함수를 호출하여 객체를 생성해주어야 합니다!!");
        }
        return _instance;
    }

    private VodHistoryDB(Context context, int account_key) {
        super(context, getDbName(account_key), null, DATABASE_VERSION);
    }

    /**
     * Column names shared by onCreate, replace and list; _ID comes from BaseColumns and holds the
     * VOD id as text.
     */
    static final class VodHistoryDbEntry implements BaseColumns {
        static final String TABLE_NAME = "vod_history";
        static final String COLUMN_NAME = "name";
        static final String COLUMN_HD = "hd";
        static final String COLUMN_CMD = "cmd";
        static final String COLUMN_FAV = "fav";
        static final String COLUMN_LOCK = "lock";
        static final String COLUMN_SERIES = "series";
        static final String COLUMN_WEEK_AND_MORE = "week_and_more";
        static final String COLUMN_POSTER_LINK = "poster_link";

        static final String COLUMN_PIC = "pic";
        static final String COLUMN_RATE = "rate";
        static final String COLUMN_AGE = "age";

        static final String COLUMN_GENRE = "genre";
        static final String COLUMN_YEAR = "year";
        static final String COLUMN_LENGTH = "length";

        static final String COLUMN_DIRECTOR = "director";
        static final String COLUMN_DESCRIPTION = "description";

        static final String COLUMN_VOD_TYPE = "vod_type";

        /**
         * Same order as the CREATE TABLE statement; list looks every column up by name, so the
         * order here is not relied on.
         */
        static final String[] ALL_COLUMNS = new String[] {
                _ID,
                COLUMN_NAME,
                COLUMN_HD,
                COLUMN_CMD,
                COLUMN_FAV,
                COLUMN_LOCK,
                COLUMN_SERIES,
                COLUMN_WEEK_AND_MORE,
                COLUMN_POSTER_LINK,
                COLUMN_PIC,
                COLUMN_RATE,
                COLUMN_AGE,
                COLUMN_GENRE,
                COLUMN_YEAR,
                COLUMN_LENGTH,
                COLUMN_DIRECTOR,
                COLUMN_DESCRIPTION,
                COLUMN_VOD_TYPE
        };

        /**
         * With REPLACE, a re-saved item is deleted and inserted again with a new, higher ROWID, so
         * this puts the most recently saved items first.
         */
        static final String ORDER_BY = "ROWID DESC";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is the only key, so a VOD id can appear once in the whole table: saving it again
        // under another vod_type moves it to that type.
        db.execSQL("CREATE TABLE " + VodHistoryDbEntry.TABLE_NAME + " ("
                + VodHistoryDbEntry._ID + " TEXT PRIMARY KEY, "
                + VodHistoryDbEntry.COLUMN_NAME + " TEXT, "
                + VodHistoryDbEntry.COLUMN_HD + " INTEGER, "
                + VodHistoryDbEntry.COLUMN_CMD + " TEXT, "
                + VodHistoryDbEntry.COLUMN_FAV + " INTEGER, "
                + VodHistoryDbEntry.COLUMN_LOCK + " INTEGER, "
                + VodHistoryDbEntry.COLUMN_SERIES + " INTEGER, "
                + VodHistoryDbEntry.COLUMN_WEEK_AND_MORE + " TEXT, "
                + VodHistoryDbEntry.COLUMN_POSTER_LINK + " TEXT, "

                + VodHistoryDbEntry.COLUMN_PIC + " TEXT, "
                + VodHistoryDbEntry.COLUMN_RATE + " TEXT, "
                + VodHistoryDbEntry.COLUMN_AGE + " TEXT, "

                + VodHistoryDbEntry.COLUMN_GENRE + " TEXT, "
                + VodHistoryDbEntry.COLUMN_YEAR + " TEXT, "
                + VodHistoryDbEntry.COLUMN_LENGTH + " INTEGER, "

                + VodHistoryDbEntry.COLUMN_DIRECTOR + " TEXT, "
                + VodHistoryDbEntry.COLUMN_DESCRIPTION + " TEXT, "

                + VodHistoryDbEntry.COLUMN_VOD_TYPE + " INTEGER "
                + " );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + VodHistoryDbEntry.TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegating replaces SQLiteOpenHelper's default downgrade behaviour, which throws; going
        // to a lower version rebuilds the table instead.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns true only when the insert produced a row id; the trim in deleteOldData runs whether
     * or not it did.
     */
    public boolean replace(VODInfo info, int vod_type) {
        SQLiteDatabase db = getWritableDatabase();
        long newRowId = -1;
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(VodHistoryDbEntry._ID, info.getId());
            values.put(VodHistoryDbEntry.COLUMN_NAME, info.getName());
            values.put(VodHistoryDbEntry.COLUMN_HD, info.getHd());
            values.put(VodHistoryDbEntry.COLUMN_CMD, info.getCmd());
            // Booleans are stored as 1 or 0 and list reads them back with getInt.
            values.put(VodHistoryDbEntry.COLUMN_FAV, info.getFav()?1:0);
            values.put(VodHistoryDbEntry.COLUMN_LOCK, info.isLock()?1:0);
            values.put(VodHistoryDbEntry.COLUMN_SERIES, info.getIsSeries());
            values.put(VodHistoryDbEntry.COLUMN_WEEK_AND_MORE, info.getWeek_and_more());
            values.put(VodHistoryDbEntry.COLUMN_POSTER_LINK, info.getPosterlink());

            values.put(VodHistoryDbEntry.COLUMN_PIC, info.getPic());
            values.put(VodHistoryDbEntry.COLUMN_RATE, info.getRating());
            values.put(VodHistoryDbEntry.COLUMN_AGE, info.getAge());

            values.put(VodHistoryDbEntry.COLUMN_GENRE, info.getGenre());
            values.put(VodHistoryDbEntry.COLUMN_YEAR, info.getYear());
            values.put(VodHistoryDbEntry.COLUMN_LENGTH, info.getLength());

            values.put(VodHistoryDbEntry.COLUMN_DIRECTOR, info.getDirector());
            values.put(VodHistoryDbEntry.COLUMN_DESCRIPTION, info.getVodDescription());

            values.put(VodHistoryDbEntry.COLUMN_VOD_TYPE, vod_type);

            // REPLACE deletes any row with the same id before inserting, which both updates the
            // item and moves it to the newest ROWID.
            newRowId = db.replace(VodHistoryDbEntry.TABLE_NAME, null, values);

            // Trimming after the insert counts the new row, so the type ends with at most 100 rows
            // including it.
            deleteOldData(db, vod_type);

            // Closing here means the next call reopens the database through the helper.
            db.close();

            if (newRowId != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cutoff is the 101st newest ROWID of this vod_type, and every row of this vod_type at or
     * below it is deleted. With 105 rows, the cutoff is the 101st and rows 101 to 105 go, leaving 100. With
     * 100 or fewer, the subquery yields no row, the comparison with NULL is never true, and
     * nothing is deleted.
     */
    private void deleteOldData(SQLiteDatabase db, int vod_type) {
        // Both placeholders get the same vod_type, so the count and the deletion cover only that
        // type and each type keeps its own 100 rows.
        db.execSQL(" DELETE FROM " + VodHistoryDbEntry.TABLE_NAME
                + " WHERE " + VodHistoryDbEntry.COLUMN_VOD_TYPE + " = ? AND ROWID <= (SELECT CASE WHEN ROWID IS NULL THEN 0 ELSE ROWID END "
                + "                 FROM " + VodHistoryDbEntry.TABLE_NAME
                + "                 WHERE " + VodHistoryDbEntry.COLUMN_VOD_TYPE + " = ? "
                + "                 ORDER BY ROWID DESC LIMIT 1 OFFSET 100)",
                new String[] {String.valueOf(vod_type), String.valueOf(vod_type)});
    }

    /**
     * Returns rows of one vod_type newest first; an empty table or an unknown type gives an empty
     * list, not null.
     */
    public ArrayList<VODInfo> list(int vod_type) {
        ArrayList<VODInfo> data = new ArrayList<VODInfo>();
        VODInfo vodInfo;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // vod_type is only a filter here and is not passed into the VODInfo.
            Cursor cursor = db.query(
                    VodHistoryDbEntry.TABLE_NAME,
                    VodHistoryDbEntry.ALL_COLUMNS,
                    VodHistoryDbEntry.COLUMN_VOD_TYPE + " = ?",
                    new String[]{String.valueOf(vod_type)},
                    null, null,
                    VodHistoryDbEntry.ORDER_BY);

            if (cursor.moveToFirst()) {
                do {
                    // Arguments follow the VODInfo constructor's order; an empty
                    // ArrayList<Integer> is passed where no column supplies a value.
                    vodInfo = new VODInfo(
                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry._ID)),
                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_NAME)),
                            cursor.getInt(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_HD)),
                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_CMD)),
                            cursor.getInt(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_FAV)),
                            cursor.getInt(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_LOCK)),
                            cursor.getInt(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_SERIES)),
                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_WEEK_AND_MORE)),
                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_POSTER_LINK)),

                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_PIC)),
                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_RATE)),
                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_AGE)),

                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_GENRE)),
                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_YEAR)),
                            cursor.getInt(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_LENGTH)),

                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_DIRECTOR)),
                            new ArrayList<Integer>(),
                            cursor.getString(cursor.getColumnIndex(VodHistoryDbEntry.COLUMN_DESCRIPTION))
                    );
                    data.add(vodInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (SQLException e) {
            // On SQLException the stack trace is printed and the rows gathered so far are
            // returned.
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Deletes only rows of the given vod_type; other types stay.
     */
    public void clear(int vod_type) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.delete(
                    VodHistoryDbEntry.TABLE_NAME,
                    VodHistoryDbEntry.COLUMN_VOD_TYPE + " = ?",
                    new String[]{String.valueOf(vod_type)});

            db.close();
        }
    }
}
