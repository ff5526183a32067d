/*
 * Keeps a per-group SQLite list of VOD items, each stored with its VODInfo fields, a numeric vod
 * type and a favorite flag. replace upserts an item and then trims that type to its 100 newest
 * rows. list returns the favorited items of a type newest first, getFavorite checks one item's
 * flag, and delete and clear remove rows by id or by type. setup must run before getInstance.
 * Ordering and trimming both rely on ROWID, which a replace renews, so saving an item again makes
 * it the newest.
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

public class VodFavoriteDB extends SQLiteOpenHelper {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = VodFavoriteDB.class.getSimpleName();

    /**
     * Each setup call replaces this, so setup with another group number switches to another
     * database file.
     */
    private static VodFavoriteDB _instance;
    public static void setup(Context context, int groupNumber) {
        _instance = new VodFavoriteDB(context, groupNumber);
    }
    public static VodFavoriteDB getInstance() {
        //noinspection ConstantConditions
        if( _instance == null ) {
            throw new IllegalStateException("먼저 setup() 함수를 호출하여 객체를 생성해주어야 합니다!!");
        }
        return _instance;
    }

    private VodFavoriteDB(Context context, int groupNumber) {
        super(context, getDbName(groupNumber), null, DATABASE_VERSION);
    }

    /**
     * Raising this wipes every stored item, because onUpgrade drops the table.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "vod_favorite_%02d.db";
    private static final String DATABASE_NAME_LONG = "vod_favorite_%04d.db";

    static final class VodFavoriteDbEntry implements BaseColumns {
        static final String TABLE_NAME = "vod_favorite";
        //id
        //name
        static final String COLUMN_NAME = "name";
        //hd
        static final String COLUMN_HD = "hd";
        //cmd
        static final String COLUMN_CMD = "cmd";
        //fav
        static final String COLUMN_FAV = "fav";
        //lock
        static final String COLUMN_LOCK = "lock";
        //series
        static final String COLUMN_SERIES = "series";
        //week_and_more
        static final String COLUMN_WEEK_AND_MORE = "week_and_more";
        //poster_link
        static final String COLUMN_POSTER_LINK = "poster_link";
        //pic
        static final String COLUMN_PIC = "pic";
        //rate
        static final String COLUMN_RATE = "rate";
        //age
        static final String COLUMN_AGE = "age";
        //genre
        static final String COLUMN_GENRE = "genre";
        //year
        static final String COLUMN_YEAR = "year";
        //length
        static final String COLUMN_LENGTH = "length";
        //director
        static final String COLUMN_DIRECTOR = "director";

        static final String COLUMN_DESCRIPTION = "description";

        static final String COLUMN_VOD_TYPE = "vod_type";

        static final String COLUMN_TMDB_ID = "tmdb_id";

        /**
         * Descending ROWID puts the most recently saved item first.
         */
        static final String ORDER_BY = "ROWID DESC";

        /**
         * list reads columns by name through getColumnIndex, so this order need not match the
         * VODInfo constructor's order.
         */
        static final String[] ALL_COLUMNS = { _ID,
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
                COLUMN_VOD_TYPE,
                COLUMN_TMDB_ID
        };
    }

    // database name
    public static String getDbName(int groupNumber) {
        String db_name_format = DATABASE_NAME;
        // Same naming as the player settings file: group 7 gives vod_favorite_07.db and group 250
        // gives vod_favorite_0250.db.
        if( groupNumber >= 100 ) {
            db_name_format = DATABASE_NAME_LONG;
        }

        return String.format(Locale.US, db_name_format, groupNumber);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the only key and vod_type is not part of it, so an item id has a single row
        // across all types; fav and lock hold 1 or 0.
        String SQL_CREATE_TABLE =
                "CREATE TABLE " + VodFavoriteDbEntry.TABLE_NAME + " (" +
                        VodFavoriteDbEntry._ID + " TEXT PRIMARY KEY, " +
                        VodFavoriteDbEntry.COLUMN_NAME + " TEXT, " +
                        VodFavoriteDbEntry.COLUMN_HD + " INTEGER, " +
                        VodFavoriteDbEntry.COLUMN_CMD + " TEXT, " +
                        VodFavoriteDbEntry.COLUMN_FAV + " INTEGER, " +
                        VodFavoriteDbEntry.COLUMN_LOCK + " INTEGER, " +
                        VodFavoriteDbEntry.COLUMN_SERIES + " INTEGER, " +
                        VodFavoriteDbEntry.COLUMN_WEEK_AND_MORE + " TEXT, " +
                        VodFavoriteDbEntry.COLUMN_POSTER_LINK + " TEXT, " +
                        VodFavoriteDbEntry.COLUMN_PIC + " TEXT, " +
                        VodFavoriteDbEntry.COLUMN_RATE + " TEXT, " +
                        VodFavoriteDbEntry.COLUMN_AGE + " TEXT, " +
                        VodFavoriteDbEntry.COLUMN_GENRE + " TEXT, " +
                        VodFavoriteDbEntry.COLUMN_YEAR + " TEXT, " +
                        VodFavoriteDbEntry.COLUMN_LENGTH + " INTEGER, " +
                        VodFavoriteDbEntry.COLUMN_DIRECTOR + " TEXT, " +
                        VodFavoriteDbEntry.COLUMN_DESCRIPTION + " TEXT, " +
                        VodFavoriteDbEntry.COLUMN_VOD_TYPE + " INTEGER, " +
                        VodFavoriteDbEntry.COLUMN_TMDB_ID + " TEXT " +
                        " );";
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored items are not migrated; any version change starts from an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + VodFavoriteDbEntry.TABLE_NAME);
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades rebuild the table the same way, so opening a file from a newer version leaves
        // it empty.
        onUpgrade(db, oldVersion, newVersion);
    }

    public boolean replace(VODInfo data, int vodType) {
        SQLiteDatabase db = getWritableDatabase();
        boolean result = false;
        if( db != null ) {
            ContentValues cv = new ContentValues();
            // The item's id is the row key, so saving an existing id overwrites every column,
            // including its vod type and fav flag.
            cv.put(VodFavoriteDbEntry._ID   , data.getId());
            cv.put(VodFavoriteDbEntry.COLUMN_NAME, data.getName());
            cv.put(VodFavoriteDbEntry.COLUMN_HD, data.getHd());
            cv.put(VodFavoriteDbEntry.COLUMN_CMD, data.getCmd());
            cv.put(VodFavoriteDbEntry.COLUMN_FAV, data.getFav() ? 1 : 0);
            cv.put(VodFavoriteDbEntry.COLUMN_LOCK, data.isLock() ? 1 : 0);
            // series, hd and length are stored as the integers VODInfo returns and are read back
            // with getInt in list.
            cv.put(VodFavoriteDbEntry.COLUMN_SERIES, data.getIsSeries());
            cv.put(VodFavoriteDbEntry.COLUMN_WEEK_AND_MORE, data.getWeek_and_more());
            cv.put(VodFavoriteDbEntry.COLUMN_POSTER_LINK, data.getPosterlink());
            cv.put(VodFavoriteDbEntry.COLUMN_PIC, data.getPic());
            cv.put(VodFavoriteDbEntry.COLUMN_RATE, data.getRating());
            cv.put(VodFavoriteDbEntry.COLUMN_AGE, data.getAge());
            cv.put(VodFavoriteDbEntry.COLUMN_GENRE, data.getGenre());
            cv.put(VodFavoriteDbEntry.COLUMN_YEAR, data.getYear());
            cv.put(VodFavoriteDbEntry.COLUMN_LENGTH, data.getLength());
            cv.put(VodFavoriteDbEntry.COLUMN_DIRECTOR, data.getDirector());
            cv.put(VodFavoriteDbEntry.COLUMN_DESCRIPTION, data.getVodDescription());
            cv.put(VodFavoriteDbEntry.COLUMN_VOD_TYPE, vodType);
            cv.put(VodFavoriteDbEntry.COLUMN_TMDB_ID, data.getTmdbId());
            // INSERT OR REPLACE deletes the old row and inserts a new one with a new, higher
            // ROWID; the item then sorts first in list and is the last to be trimmed. It returns
            // -1 on failure.
            long insertRows = db.replace(VodFavoriteDbEntry.TABLE_NAME, null, cv);
            // Trimming uses the same open connection, so it must run before close; it runs even
            // when the replace failed.
            deleteOldData(db, vodType);
            db.close();
            if( insertRows != -1 ) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The subquery takes the ROWID of the 101st newest row of this vodType (OFFSET 100). Every row
     * of this vodType at or below that ROWID is then deleted. With 150 rows of only this
     * type, the 50 oldest go and 100 remain. With 100 or fewer, the subquery yields no row, the
     * comparison is against NULL, and nothing is deleted.
     */
    private void deleteOldData(SQLiteDatabase db, int vodType) {
        //최대 100개까지만 보관한다.
        db.execSQL(
                " DELETE FROM " + VodFavoriteDbEntry.TABLE_NAME +
                    " WHERE " + VodFavoriteDbEntry.COLUMN_VOD_TYPE + " = ? AND ROWID <= (SELECT CASE WHEN ROWID IS NULL THEN 0 ELSE ROWID END " +
                    "                 FROM " + VodFavoriteDbEntry.TABLE_NAME +
                    "                 WHERE " + VodFavoriteDbEntry.COLUMN_VOD_TYPE + " = ? " +
                    "                 ORDER BY ROWID DESC LIMIT 1 OFFSET 100)",
                new String[] {
                        String.valueOf(vodType), String.valueOf(vodType)
                });
    }

    public boolean delete(VODInfo data, int vodType) {
        SQLiteDatabase db = getWritableDatabase();
        boolean result = false;
        if( db != null ) {
            // The row is matched on _id alone, so it is removed whatever vod type it was saved
            // with; vodType plays no part in the match.
            long deleteRow = db.delete(VodFavoriteDbEntry.TABLE_NAME,
                    VodFavoriteDbEntry._ID + "= ?",
                    new String[] {
                            data.getId()
                    });
            db.close();
            if( deleteRow != -1 ) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reports whether an item is marked favorite within one type; an id saved under another type
     * reads as false.
     */
    public boolean getFavorite(int vodType, String uniqueId) {
        boolean result = false;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Reads every row of the type, newest first, and scans for the id in Java; uniqueId
            // must be non-null once any row exists, because equals is called on it.
            Cursor cursor = db.query(VodFavoriteDbEntry.TABLE_NAME,
                    VodFavoriteDbEntry.ALL_COLUMNS,
                    VodFavoriteDbEntry.COLUMN_VOD_TYPE + " = ?",
                    new String[] {
                            String.valueOf(vodType)
                    },
                    null,
                    null,
                    VodFavoriteDbEntry.ORDER_BY);
            if( cursor.moveToFirst() ) {
                do {
                    String favoriteId = cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry._ID));
                    // The first matching id ends the scan and gives true only if fav is above 0,
                    // so an id stored with fav 0 and an id not stored at all both give false.
                    if( uniqueId.equals(favoriteId) ) {
                        if( cursor.getInt(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_FAV)) > 0 ) {
                            result = true;
                        }
                        break;
                    }
                } while( cursor.moveToNext() );
            }

            cursor.close();
            db.close();
        } catch (SQLException e) {
            // On a query failure the stack trace is printed and the method returns false.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Collects the favorites of one type newest first; rows saved with fav 0 stay in the table and
     * count toward the 100-row limit, but are left out here.
     */
    public ArrayList<VODInfo> list(int vodType) {
        ArrayList<VODInfo> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.query(VodFavoriteDbEntry.TABLE_NAME,
                    VodFavoriteDbEntry.ALL_COLUMNS,
                    VodFavoriteDbEntry.COLUMN_VOD_TYPE + " = ?",
                    new String[]{
                            String.valueOf(vodType)
                    },
                    null,
                    null,
                    VodFavoriteDbEntry.ORDER_BY);
            if( cursor.moveToFirst() ) {
                do {
                    // 즐겨찾기에 없는 물건은 생략한다.
                    if( cursor.getInt(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_FAV)) == 0 ) {
                        // In a do-while, continue jumps to the moveToNext condition, so a skipped
                        // row still moves the cursor forward.
                        continue;
                    }

                    // Fields are passed in the constructor's order; vod_type is not passed, and
                    // the list argument, which has no column here, starts empty every time.
                    result.add(new VODInfo(
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry._ID)),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_NAME)),
                            cursor.getInt(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_HD)),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_CMD)),
                            cursor.getInt(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_FAV)),
                            cursor.getInt(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_LOCK)),
                            cursor.getInt(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_SERIES)),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_WEEK_AND_MORE)),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_POSTER_LINK)),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_PIC)),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_RATE)),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_AGE)),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_GENRE)),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_YEAR)),
                            cursor.getInt(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_LENGTH)),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_DIRECTOR)),
                            new ArrayList<Integer>(),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_DESCRIPTION)),
                            cursor.getString(cursor.getColumnIndex(VodFavoriteDbEntry.COLUMN_TMDB_ID))
                    ));
                } while( cursor.moveToNext() );
            }

            cursor.close();
            db.close();
        } catch (SQLException e) {
            // On a query failure, the items read so far are still returned; with no rows the
            // result is an empty list, never null.
            e.printStackTrace();
        }

        return result;
    }

    public void clear(int vodType) {
        SQLiteDatabase db = getWritableDatabase();
        if( db != null ) {
            // Removes every row of the type, including rows whose fav is 0.
            db.delete(VodFavoriteDbEntry.TABLE_NAME,
                    VodFavoriteDbEntry.COLUMN_VOD_TYPE + " = ?",
                    new String[] {
                            String.valueOf(vodType)
                    });
            db.close();
        }
    }

}
