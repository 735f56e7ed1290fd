/*
 * Stores a playback position and duration for each video id in one SQLite table and reads them
 * back. saveRecent overwrites any earlier row for the same id, so each id has at most one row.
 * getRecentFromMoviesID returns that row as a Recent, or null, and isRecent only tests whether it
 * exists. Both values are kept as text, so readers must parse them.
 */
package com.veldalio.lithiumplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldalio.lithiumplayer.model.Recent;

/**
 * Recently played videos: the position and duration (ms, as text) last reached, keyed by the
 * media store id of the video.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "lithiumplayer.db";
    /**
     * Raising this runs onUpgrade, which as written changes nothing in an existing database.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_RECENT = "recent";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_CURRENT_POS = "current_pos";
    private static final String COLUMN_DURATION = "duration";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is the primary key, and that is what lets CONFLICT_REPLACE in saveRecent
        // overwrite a row instead of adding one.
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (" + COLUMN_ID + " TEXT PRIMARY KEY, "
                + COLUMN_CURRENT_POS + " TEXT, " + COLUMN_DURATION + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Keeps the position and duration last reached in a video, replacing what was kept before.
     */
    public void saveRecent(Recent recent) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, recent.getId());
        values.put(COLUMN_CURRENT_POS, recent.getCurrentPos());
        values.put(COLUMN_DURATION, recent.getDuration());
        // When the id already exists, the old row is deleted and this one is inserted in its
        // place.
        getWritableDatabase().insertWithOnConflict(TABLE_RECENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isRecent(String id) {
        return getRecentFromMoviesID(id) != null;
    }

    public Recent getRecentFromMoviesID(String id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_RECENT, null, COLUMN_ID + " = ?", new String[]{id}, null, null, null);
        Recent recent = null;
        // The primary key allows at most one match, so only the first row is read. With no match
        // the method returns null.
        if (cursor.moveToFirst()) {
            recent = new Recent();
            recent.setId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID)));
            recent.setCurrentPos(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CURRENT_POS)));
            recent.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DURATION)));
        }
        cursor.close();
        return recent;
    }
}
