/*
 * Keeps a record of icons (title, URL and the time of insertion) in one SQLite table, reports
 * whether an icon is already recorded, and deletes old records. Each public query or update method
 * opens the writable database through the helper, does its work, and in its finally block ends any
 * open transaction and closes the database and cursor. Exceptions are logged, not thrown. The
 * insert stamps DATE with Utils.getDateTime, and removeFirstIconInfo passes that DATE back to
 * Utils.isOverDays to choose which rows to delete.
 */
package com.fennera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fennera.manager.LogPrint;
import com.fennera.manager.Utils;

public class BaconDB extends SQLiteOpenHelper {

    private Context mContext;

    private static final String DATABASE_NAME = "mobonsdk.db"; // DB Name
    /**
     * Passed to the helper; raising it makes SQLiteOpenHelper call onUpgrade for an existing file
     * instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1; // DB버전

    public static final String INSTALL_ICON_INFO = "IconInfo";

    /**
     * Autoincrement key; removeFirstIconInfo deletes single rows by this value.
     */
    public static final String COL_SEQ = "SEQ";
    public static final String COL_TITLE = "TITLE"; // 타이틀
    public static final String COL_URL = "URL"; // 아이콘 URL
    /**
     * Holds the text from Utils.getDateTime; removeFirstIconInfo sorts on it as text.
     */
    public static final String COL_DATE = "DATE";
    public static final String COL_ID = "ID";


    public BaconDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    // 아이콘 정보 삽입
    public void insertInstallIcon(String title, String url) {
        LogPrint.d("Call baconDB insertInstallIcon()");
        SQLiteDatabase db = null;

        try {

            // The first open of the file runs onCreate, so the table exists before the insert.
            db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COL_TITLE, title);
            values.put(COL_URL, url);
            values.put(COL_DATE, Utils.getDateTime());

            // The transaction starts only after the values are built; it commits in finally only
            // if setTransactionSuccessful was reached.
            db.beginTransaction();
            db.insert(INSTALL_ICON_INFO, null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            LogPrint.e("insertInstallIcon()", e);
        } finally {
            try {

                if (db != null) {

                    // endTransaction throws when no transaction is open, so it is guarded for
                    // failures before beginTransaction. Ending commits when the transaction was
                    // marked successful and rolls back otherwise.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }

                    db.close();

                }

            } catch (Exception e) {
                LogPrint.e("insertInstallIcon() - DB Close Exception!", e);
            }
        }
    }

    // 아이콘 정보 체크
    public boolean isInstallIconInfo(String title, String url) {

        Cursor cursor = null;
        boolean result = false;
        SQLiteDatabase db = null;

        try {

            db = this.getWritableDatabase();

            String query = "";
            String pattern;

            // A non-empty url decides the lookup alone and the title is ignored. For example,
            // ("A", "x") matches any row with URL "x", whatever its title. A null or empty url
            // falls back to matching TITLE.
            if (!TextUtils.isEmpty(url)) {
                query = "SELECT * FROM " + INSTALL_ICON_INFO + " WHERE URL = ?";
                pattern = url;
            } else {
                query = "SELECT * FROM " + INSTALL_ICON_INFO + " WHERE TITLE = ?";
                pattern = title;
            }

            // The value is bound, not concatenated. A null title with an empty url makes the bind
            // throw; the error is logged and false is returned.
            cursor = db.rawQuery(query, new String[]{pattern});

            // Any number of matching rows, duplicates included, gives true.
            if (cursor.getCount() > 0) {

                result = true;

            }

        } catch (Exception e) {
            LogPrint.e("isInstallIconInfo() Exception!", e);
        } finally {

            try {

                if (db != null) {

                    if (db.inTransaction()) {
                        db.endTransaction();
                    }

                    db.close();

                }

                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogPrint.e("isInstallIconInfo() DB Close Exception!", e);
            }

        }

        return result;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogPrint.d("BaconDB Crete", "onCreate() was called!");

        try {

            // IF NOT EXISTS lets this run against a file that already has the table. Every text
            // column defaults to '', so rows inserted without a value hold an empty string rather
            // than null.
            String sqlCommand = "create table IF NOT EXISTS " + INSTALL_ICON_INFO + "("
                    + COL_SEQ + " integer primary key autoincrement, "
                    + COL_URL + " text default '', "
                    + COL_TITLE + " text default '', "
                    + COL_DATE + " text default '');";

            db.execSQL(sqlCommand);
        } catch (Exception e) {
            LogPrint.d("BaconDB : onCreate() - Exception" + e.getMessage());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        LogPrint.d("BaconDB :: onUpgrade() 실행");
        LogPrint.d("BaconDB :: onUpgrade()", "oldVer: " + oldVer);
        LogPrint.d("BaconDB :: onUpgrade()", "newVer: " + newVer);
        if (db != null) {
            if (newVer > oldVer) {
                LogPrint.d("BaconDB :: onUpgrade()", "DROP 실행!");
            }
        }
    }

    /**
     * limitDay 일이 지난 아이콘 정보를 삭제한다.
     */
    public void removeFirstIconInfo(int limitDay) {

        LogPrint.d("Call BaconDB removeFirstIconInfo() limitDay : " + limitDay);
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getWritableDatabase();
            // Reads every row, with the smallest DATE text first.
            String query = "SELECT * FROM " + INSTALL_ICON_INFO + " ORDER BY " + COL_DATE + " ASC;";
            cursor = db.rawQuery(query, null);

            if (cursor.getCount() > 0) {

                // One transaction covers all deletes, so they commit together when finally ends it
                // after setTransactionSuccessful.
                db.beginTransaction();

                while (cursor.moveToNext()) {

                    String date = cursor.getString(cursor.getColumnIndex(COL_DATE));
                    // A row is deleted only when its DATE is non-empty and Utils.isOverDays
                    // reports it past limitDay.
                    boolean checkIsOver = Utils.isOverDays(date, limitDay);

                    if (!TextUtils.isEmpty(date) && checkIsOver) {
                        String seq = cursor.getString(cursor.getColumnIndex(COL_SEQ));
                        // The helper hands back the database that is already open, so the deletes
                        // stay inside the transaction begun above.
                        db = this.getWritableDatabase();
                        String sqlCommand = "DELETE FROM " + INSTALL_ICON_INFO
                                + " WHERE " + COL_SEQ
                                + " = ?;";
                        // Only the row being read goes, by its SEQ.
                        db.execSQL(sqlCommand, new Object[]{seq});
                    }
                }

                // Only marks success; the commit itself happens in endTransaction in the finally
                // block.
                db.setTransactionSuccessful();

            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // 삭제할 정보가 없으면 DB는 닫지 않는다.
                db = null;
            }

        } catch (Exception e) {
            LogPrint.e("removeFirstIconInfo() Exception!", e);
        } finally {

            try {

                // db is non-null here only when the table had rows, because the empty branch
                // clears it.
                if (db != null) {

                    if (db.inTransaction()) {
                        db.endTransaction();
                    }

                    db.close();

                }

                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
                LogPrint.e("removeFirstIconInfo() :: close() Exception!", e);
            }

        }

    }

}
