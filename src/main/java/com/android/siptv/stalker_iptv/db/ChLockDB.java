/*
 * Keeps per-channel lock flags in a SQLite table, one file per database index, through a single
 * shared helper. setup builds the helper for an index and replaces any earlier one, and
 * getInstance hands it out, throwing IllegalStateException if setup has not run. replace writes a
 * row keyed by the caller's string, search reads one row back by that key, and getAll returns
 * every row as LockData.
 */
package com.android.siptv.stalker_iptv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.android.siptv.stalker_iptv.define.LockData;
import com.android.siptv.stalker_iptv.util.Logp;

import java.util.ArrayList;
import java.util.Locale;

public class ChLockDB extends SQLiteOpenHelper {
    private static final String TAG = ChLockDB.class.getSimpleName();
    private static final String DATABASE_NAME = "lock_%02d.db";
    private static final String DATABASE_NAME_LONG = "lock_%04d.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Indexes below 100 use two digits and larger ones four, so index 5 gives lock_05.db and index
     * 203 gives lock_0203.db.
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

    /**
     * Shared by all callers and replaced on every setup call.
     */
    private static ChLockDB _instance = null;

    public static void setup(Context context, int index) {
        _instance = new ChLockDB(context, index);
    }

    public static ChLockDB getInstance() {
        if(_instance == null) {
            throw new IllegalStateException("먼저 setup() 함수를 호출하여 객체를 생성해주어야 합니다!!");
        }
        return _instance;
    }

    private ChLockDB(Context context, int index) {
        super(context, getDbName(index), null, DATABASE_VERSION);
    }

    /**
     * _ID from BaseColumns holds the caller's string key as a text primary key rather than a
     * numeric row id, so each key has at most one row.
     */
    static final class LockDbEntry implements BaseColumns {
        static final String TABLE_NAME = "lock_list";
        static final String COLUMN_CHAN_ID = "chan_id";
        static final String COLUMN_LOCK_FLAG = "lock";

        static final String[] ALL_COLUMNS = { _ID, COLUMN_CHAN_ID, COLUMN_LOCK_FLAG };
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSQL =
            "CREATE TABLE " + LockDbEntry.TABLE_NAME + " ("
                + LockDbEntry._ID + " TEXT PRIMARY KEY, "
                + LockDbEntry.COLUMN_CHAN_ID + " TEXT, "
                + LockDbEntry.COLUMN_LOCK_FLAG + " INTEGER "
                + " );";
        db.execSQL(createSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so stored locks are lost;
        // onDowngrade takes the same path.
        String dropSQL = "DROP TABLE IF EXISTS " + LockDbEntry.TABLE_NAME;
        db.execSQL(dropSQL);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    public boolean replace(String key, LockData data) {
        SQLiteDatabase db = getWritableDatabase();
        boolean ok = false;
        if(db != null) {
            ContentValues values = new ContentValues();
            values.put(LockDbEntry._ID, key);
            values.put(LockDbEntry.COLUMN_CHAN_ID, data.getChanId());
            values.put(LockDbEntry.COLUMN_LOCK_FLAG, data.getLock());

            // replace removes an existing row with the same _ID before inserting, so writing a key
            // twice keeps only the latest flag; a result of -1 signals failure and becomes false.
            long row = db.replace(LockDbEntry.TABLE_NAME, null, values);
            db.close();
            Logp.e(TAG, "Key : " + key + ", lock : " + data.getLock());
            ok = (row != -1);
        }
        return ok;
    }

    public ArrayList<LockData> getAll() {
        ArrayList<LockData> result = new ArrayList<LockData>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + LockDbEntry.TABLE_NAME, null);
        while(cursor.moveToNext()) {
            // Columns are looked up by name, so the column order of select * does not matter; the
            // _ID key is not carried into LockData.
            LockData data = new LockData(cursor.getString(cursor.getColumnIndex(LockDbEntry.COLUMN_CHAN_ID)),
                                         cursor.getInt(cursor.getColumnIndex(LockDbEntry.COLUMN_LOCK_FLAG)));

            result.add(data);
        }
        cursor.close();
        return result;
    }

    public LockData search(String key) {
        LockData result = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(LockDbEntry.TABLE_NAME,
                                 LockDbEntry.ALL_COLUMNS,
                                 LockDbEntry._ID + " = ?",
                                 new String[] { key },
                                 null, null, null);
        // Because _ID is the primary key, the count is 0 or 1; when nothing matches, the method
        // returns null.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            result = new LockData(cursor.getString(cursor.getColumnIndex(LockDbEntry.COLUMN_CHAN_ID)),
                                  cursor.getInt(cursor.getColumnIndex(LockDbEntry.COLUMN_LOCK_FLAG)));
        }
        cursor.close();
        return result;
    }

    @Override
    public void close() {
        // Obtains the writable database before closing it, so calling close opens the file first
        // if it was not open.
        SQLiteDatabase db = getWritableDatabase();
        if(db != null) {
            db.close();
        }
    }
}
