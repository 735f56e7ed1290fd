/*
 * Stand-in for the device's media store (the MediaStore content provider, authority "media").
 * It lists the video files under one folder: the folder named by the system property
 * "mediastore.root", or external storage when that is unset. Each query reads the folder anew,
 * so files added or deleted on disk show at once. Duration and resolution come from
 * MediaMetadataRetriever, as the device's scanner reads them.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final String[] EXTENSIONS = {"mp4", "mkv", "avi", "3gp", "webm", "mov", "flv", "ts", "m4v", "wmv"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (" + MediaStore.Video.Media._ID + " INTEGER, " + MediaStore.Video.Media.DATA
                + " TEXT, " + MediaStore.Video.Media.DISPLAY_NAME + " TEXT, "
                + MediaStore.Video.Media.SIZE + " INTEGER, " + MediaStore.Video.Media.DATE_ADDED + " INTEGER, "
                + MediaStore.Video.Media.DATE_TAKEN + " INTEGER, " + MediaStore.Video.Media.MIME_TYPE + " TEXT, "
                + MediaStore.Video.Media.RESOLUTION + " TEXT, " + MediaStore.Video.Media.DURATION + " INTEGER)");
        String root = System.getProperty("mediastore.root");
        addVideos(db, root != null ? new File(root) : Environment.getExternalStorageDirectory());
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void addVideos(SQLiteDatabase db, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addVideos(db, file);
                continue;
            }
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            if (!java.util.Arrays.asList(EXTENSIONS).contains(extension)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media._ID, Math.abs((long) file.getAbsolutePath().hashCode()));
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Video.Media.SIZE, file.length());
            values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
            values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
            values.put(MediaStore.Video.Media.MIME_TYPE, extension.equals("mkv") ? "video/x-matroska" : "video/" + extension);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                values.put(MediaStore.Video.Media.DURATION, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (width != null && height != null) {
                    values.put(MediaStore.Video.Media.RESOLUTION, width + "x" + height);
                }
            } catch (RuntimeException e) {
                // A file the retriever cannot read keeps no duration or resolution.
            }
            db.insert("video", null, values);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null comes back in this stub, whereas the platform provider
        // inserts the row and returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
