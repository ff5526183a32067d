/*
 * Keeps an ordered list of portal URL and PIN-code pairs with an activated flag, and uses it to
 * pick the next usable URL for a PIN once the current one is given up. updateList replaces the
 * whole table and keeps list order in ROWID. invalidateAndGetNext deactivates a URL and then asks
 * searchByPinCode for the earliest still-active URL with the same PIN. setup must run before
 * getInstance. Every read and write opens the database and closes it before returning, so the
 * methods can call one another in sequence.
 */
package com.android.siptv.stalker_iptv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.android.siptv.stalker_iptv.define.PortalActivationData;

import java.util.List;

/**
 * 포탈 인증데이터의 목록을 저장하는 DB이다.
 */
public class PortalActivationDB extends SQLiteOpenHelper {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = PortalActivationDB.class.getSimpleName();

    public static void setup(Context context) {
        // A second setup call keeps the first instance and ignores the new context.
        if( _instance == null ) _instance = new PortalActivationDB(context);
    }
    private static PortalActivationDB _instance;
    public static PortalActivationDB getInstance() {
        //noinspection ConstantConditions
        if( _instance == null ) {
            throw new IllegalStateException("먼저 setup() 함수를 호출하여 객체를 생성해주어야 합니다!!");
        }
        return _instance;
    }

    private PortalActivationDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static final int    DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "portal_activation.db";

    static final class PortalActivationDbEntry implements BaseColumns {
        static final String TABLE_NAME = "portal_activation";
        static final String COLUMN_URL = "url";
        static final String COLUMN_PINCODE = "pincode";
        static final String COLUMN_ACTIVATED = "activated";

        /**
         * Ascending ROWID returns rows in the order updateList inserted them.
         */
        static final String ORDER_BY = "ROWID";

        /**
         * The table defines only these three columns; the _ID from BaseColumns is not one of them.
         */
        static final String[] ALL_COLUMNS = { COLUMN_URL,
                COLUMN_PINCODE,
                COLUMN_ACTIVATED
        };
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows one URL under several PINs and several URLs for one PIN, but
        // not a repeated pair.
        String SQL_CREATE_TABLE =
                "CREATE TABLE " + PortalActivationDbEntry.TABLE_NAME + " (" +
                        PortalActivationDbEntry.COLUMN_URL + " TEXT, " +
                        PortalActivationDbEntry.COLUMN_PINCODE + " TEXT, " +
                        PortalActivationDbEntry.COLUMN_ACTIVATED + " INTEGER, " +
                        "PRIMARY KEY (" + PortalActivationDbEntry.COLUMN_URL + ", " + PortalActivationDbEntry.COLUMN_PINCODE + ")" +
                        " );";
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the stored list; it comes back only with the next updateList.
        db.execSQL("DROP TABLE IF EXISTS " + PortalActivationDbEntry.TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * 기존의 데이터는 삭제하고 새로운 목록으로 업데이트된다.<br>
     * @param list 저장할 list를 전달받는다.
     */
    public void updateList(List<PortalActivationData> list) {
        // A null or empty list returns early and leaves the stored list untouched.
        if( list == null ) return;
        if( list.size() == 0 ) return;

        SQLiteDatabase db = getWritableDatabase();
        // The old rows are deleted before the transaction begins; the inserts then commit together
        // when it ends.
        db.delete(PortalActivationDbEntry.TABLE_NAME, null, null);
        db.beginTransaction();

        ContentValues values;
        for(PortalActivationData data : list) {
            values = new ContentValues();
            values.put(PortalActivationDbEntry.COLUMN_URL, data.getUrl());
            values.put(PortalActivationDbEntry.COLUMN_PINCODE, data.getPinCode());
            values.put(PortalActivationDbEntry.COLUMN_ACTIVATED, data.isActivated() ? 1 : 0);

            // insert returns -1 instead of throwing on a key conflict, so if a URL and PIN pair
            // appears twice in the list, only its first occurrence is kept.
            db.insert(PortalActivationDbEntry.TABLE_NAME, null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Example: with rows (A,p), (B,p) and (C,q) all active, invalidating A returns B; invalidating
     * B after that returns null, because no active row with PIN p is left. A URL that is unknown
     * or already inactive returns null and nothing is updated.
     */
    public PortalActivationData invalidateAndGetNext(String beforeUrl) {
        PortalActivationData beforeData = searchByUrl(beforeUrl);
        if( beforeData == null ) return null;

        SQLiteDatabase db = getWritableDatabase();
        long updateCount = 0;

        ContentValues values = new ContentValues();
        values.put(PortalActivationDbEntry.COLUMN_ACTIVATED, 0); // 비활성화되도록 한다.
        // Every row with this URL is deactivated, whatever its PIN, not only the row found above.
        updateCount = db.update(PortalActivationDbEntry.TABLE_NAME,
                values,
                PortalActivationDbEntry.COLUMN_URL + " = ?",
                new String[] {
                        beforeUrl
                }
        );
        db.close();

        if( updateCount != -1 ) {
            // The PIN comes from the row read before the update, because that row is now inactive
            // and would no longer be found.
            return searchByPinCode(beforeData.getPinCode());
        } else {
            return null;
        }
    }

    public PortalActivationData searchByPinCode(String pinCode) {
        PortalActivationData result = null;
        SQLiteDatabase db = getReadableDatabase();
        // Only active rows match; the earliest inserted one is returned, or null if there is none.
        Cursor cursor = db.query(PortalActivationDbEntry.TABLE_NAME,
                PortalActivationDbEntry.ALL_COLUMNS,
                PortalActivationDbEntry.COLUMN_PINCODE + " = ? AND " + PortalActivationDbEntry.COLUMN_ACTIVATED + " = 1",
                new String[] {
                        pinCode
                },
                null,
                null,
                PortalActivationDbEntry.ORDER_BY);
        if( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            result = new PortalActivationData(cursor.getString(cursor.getColumnIndex(PortalActivationDbEntry.COLUMN_URL)),
                    cursor.getString(cursor.getColumnIndex(PortalActivationDbEntry.COLUMN_PINCODE)),
                    cursor.getInt(cursor.getColumnIndex(PortalActivationDbEntry.COLUMN_ACTIVATED)) > 0
            );
        }
        cursor.close();
        db.close();
        return result;
    }
    public PortalActivationData searchByUrl(String url) {
        PortalActivationData result = null;
        SQLiteDatabase db = getReadableDatabase();
        // Inactive rows are left out, so a URL that was invalidated reads as absent; if a URL is
        // active under several PINs, the earliest inserted pair wins.
        Cursor cursor = db.query(PortalActivationDbEntry.TABLE_NAME,
                PortalActivationDbEntry.ALL_COLUMNS,
                PortalActivationDbEntry.COLUMN_URL + " = ? AND " + PortalActivationDbEntry.COLUMN_ACTIVATED + " = 1",
                new String[] {
                        url
                },
                null,
                null,
                PortalActivationDbEntry.ORDER_BY);
        if( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            result = new PortalActivationData(cursor.getString(cursor.getColumnIndex(PortalActivationDbEntry.COLUMN_URL)),
                    cursor.getString(cursor.getColumnIndex(PortalActivationDbEntry.COLUMN_PINCODE)),
                    cursor.getInt(cursor.getColumnIndex(PortalActivationDbEntry.COLUMN_ACTIVATED)) > 0
            );
        }
        cursor.close();
        db.close();
        return result;
    }
}
