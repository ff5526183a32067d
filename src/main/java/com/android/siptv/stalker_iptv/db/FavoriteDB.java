/*
 * Stores live channel favorites in a SQLite table with one file per database index. Each row is
 * keyed by the caller's string and holds a channel id, a favorite mask, a lock flag and a favorite
 * group. setup creates a single static helper and getInstance hands it out, throwing
 * IllegalStateException until setup has run. replace writes a row, search and getAll read rows
 * back as FavData, and deleteFavGroup removes all rows of one group.
 */
package com.android.siptv.stalker_iptv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.android.siptv.stalker_iptv.define.FavData;

import java.util.ArrayList;
import java.util.Locale;

public class FavoriteDB extends SQLiteOpenHelper {
    private static final String TAG = FavoriteDB.class.getSimpleName();
    private static final String DATABASE_NAME = "chan_%02d.db";
    private static final String DATABASE_NAME_LONG = "chan_%04d.db";
    /**
     * At version 2, a file created at version 1 goes through onUpgrade when opened, which empties
     * the table.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Index 7 gives chan_07.db and index 203 gives chan_0203.db; the switch at 100 keeps two-digit
     * names for small indexes.
     */
    public static String getDbName(int index) {
        String dbName;
        if ( index >= 100 ) { // index of three or more digits uses the long name
            dbName = String.format(Locale.US, DATABASE_NAME_LONG, index);
        } else {
            dbName = String.format(Locale.US, DATABASE_NAME, index);
        }
        return dbName;
    }

    private static FavoriteDB _instance = null;

    public static void setup(Context context, int index) {
        _instance = new FavoriteDB(context, index);
    }

    public static FavoriteDB getInstance() {
        if(_instance == null) {
            throw new IllegalStateException("먼저 setup() 함수를 호출하여 객체를 생성해주어야 합니다!!");
        }
        return _instance;
    }

    private FavoriteDB(Context context, int index) {
        super(context, getDbName(index), null, DATABASE_VERSION);
    }

    /**
     * _ID stores the caller's key as a text primary key, and ALL_COLUMNS is the projection that
     * search reads.
     */
    static final class FavDbEntry implements BaseColumns {
        static final String TABLE_NAME = "fav_list";
        static final String COLUMN_CHAN_ID = "chan_id";
        static final String COLUMN_FAV_MASK = "fav_mask";
        static final String COLUMN_LOCK_FLAG = "lock";
        static final String COLUMN_GROUP_ID = "fav_group";

        static final String[] ALL_COLUMNS = { _ID, COLUMN_CHAN_ID, COLUMN_FAV_MASK, COLUMN_LOCK_FLAG, COLUMN_GROUP_ID };
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSQL =
            "CREATE TABLE " + FavDbEntry.TABLE_NAME + " ("
                + FavDbEntry._ID + " TEXT PRIMARY KEY, "
                + FavDbEntry.COLUMN_CHAN_ID + " TEXT, "
                + FavDbEntry.COLUMN_FAV_MASK + " INTEGER, "
                + FavDbEntry.COLUMN_LOCK_FLAG + " INTEGER, "
                + FavDbEntry.COLUMN_GROUP_ID + " INTEGER "
                + " );";
        db.execSQL(createSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table for a version change in either direction, so all favorites
        // are lost when that happens.
        String dropSQL = "DROP TABLE IF EXISTS " + FavDbEntry.TABLE_NAME;
        db.execSQL(dropSQL);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    public boolean replace(String key, FavData favData) {
        SQLiteDatabase db = getWritableDatabase();
        boolean ok = false;
        if(db != null) {
            ContentValues values = new ContentValues();
            values.put(FavDbEntry._ID, key);
            values.put(FavDbEntry.COLUMN_CHAN_ID, favData.getChanId());
            values.put(FavDbEntry.COLUMN_FAV_MASK, favData.getFavMask());
            values.put(FavDbEntry.COLUMN_LOCK_FLAG, favData.getLock());
            values.put(FavDbEntry.COLUMN_GROUP_ID, favData.getGroupId());

            // Writing an existing key replaces the whole row, so all four values must be supplied
            // each time; a result of -1 means failure and yields false.
            long row = db.replace(FavDbEntry.TABLE_NAME, null, values);
            // The database is closed after each write, so the next call to getWritableDatabase or
            // getReadableDatabase reopens it.
            db.close();

            ok = (row != -1);
        }
        return ok;
    }

    public ArrayList<FavData> getAll() {
        ArrayList<FavData> result = new ArrayList<FavData>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + FavDbEntry.TABLE_NAME, null);
        while(cursor.moveToNext()) {
            // Columns are found by name. The mask is read with getLong so all 64 bits are kept,
            // while the lock flag and group are read as ints; the _ID key is not part of FavData.
            FavData data = new FavData(cursor.getString(cursor.getColumnIndex(FavDbEntry.COLUMN_CHAN_ID)),
                                                           cursor.getLong(cursor.getColumnIndex(FavDbEntry.COLUMN_FAV_MASK)),
                                                           cursor.getInt(cursor.getColumnIndex(FavDbEntry.COLUMN_LOCK_FLAG)),
                                                           cursor.getInt(cursor.getColumnIndex(FavDbEntry.COLUMN_GROUP_ID)));

            result.add(data);
        }
        cursor.close();
        return result;
    }

    public FavData search(String key) {
        FavData result = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(FavDbEntry.TABLE_NAME,
                                 FavDbEntry.ALL_COLUMNS,
                                 FavDbEntry._ID + " = ?",
                                 new String[] { key },
                                 null, null, null);
        // A primary-key match gives 0 or 1 rows; with 0 rows the result stays null.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            result = new FavData(cursor.getString(cursor.getColumnIndex(FavDbEntry.COLUMN_CHAN_ID)),
                                 cursor.getLong(cursor.getColumnIndex(FavDbEntry.COLUMN_FAV_MASK)),
                                 cursor.getInt(cursor.getColumnIndex(FavDbEntry.COLUMN_LOCK_FLAG)),
                                 cursor.getInt(cursor.getColumnIndex(FavDbEntry.COLUMN_GROUP_ID)));
        }
        cursor.close();
        return result;
    }

    public void deleteFavGroup(int groupId) {
        SQLiteDatabase db = getWritableDatabase();
        if(db != null) {
            // The group id is bound as a string argument, and every row in that group is deleted
            // whatever its key.
            db.delete(FavDbEntry.TABLE_NAME, FavDbEntry.COLUMN_GROUP_ID + " = ?",
                      new String[] { String.valueOf(groupId) });
            db.close();
        }
    }


    @Override
    public void close() {
        // getWritableDatabase opens the file if needed before it is closed.
        SQLiteDatabase db = getWritableDatabase();
        if(db != null) {
            db.close();
        }
    }
}
