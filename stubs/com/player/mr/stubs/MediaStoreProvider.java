// Stand-in for the device's media store (authority "media"), the host's own provider, which is
// absent off a device. Backed by SQLite: insert fills it, query answers the image, video, audio
// and file URIs that the app asks for, running the given selection as SQL. The start example and
// the tests register it with Robolectric.setupContentProvider. Like the device's scanner, a scan
// broadcast for a file:// path that no longer exists drops that file's row.
package com.player.mr.stubs;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT,"
                        + " media_type INTEGER, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
                        + " bucket_display_name TEXT, date_modified INTEGER, duration INTEGER, album TEXT,"
                        + " artist TEXT, album_id INTEGER, _size INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String path = intent.getData().getPath();
                if (!new File(path).exists()) {
                    helper.getWritableDatabase().delete(TABLE, "_data = ?", new String[]{path});
                }
            }
        }, scan, Context.RECEIVER_EXPORTED);
        return true;
    }

    /**
     * Media type of content://media/VOLUME/KIND/media: 1 images, 2 audio, 3 video; 0 for
     * content://media/VOLUME/file, which holds them all.
     */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        switch (segments.get(1)) {
            case "images":
                return 1;
            case "audio":
                return 2;
            case "video":
                return 3;
            case "file":
                return 0;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = "volume = ?";
        args.add(uri.getPathSegments().get(0));
        int mediaType = mediaType(uri);
        if (mediaType != 0) {
            where += " AND media_type = ?";
            args.add(String.valueOf(mediaType));
        }
        // The caller's selection runs as given, like the device's provider runs it.
        if (selection != null) {
            where = "(" + where + ") AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return helper.getReadableDatabase().query(TABLE, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        int mediaType = mediaType(uri);
        if (mediaType != 0) {
            row.put("media_type", mediaType);
        }
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow(TABLE, null, row));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app deletes files itself; a scan drops their rows");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app never updates the media store");
    }
}
