/*
 * Static helpers for the image albums: dp-to-pixel scaling, turning MediaStore's second-based
 * timestamps into dd/MM/yyyy HH:mm text, packing one album's fields into a string map, counting a
 * bucket's images across the external and internal image tables, and checking runtime permissions.
 * An album row is a map of strings under the keys album_name, path, timestamp, date and count, and
 * MapComparator can order such rows by any one of those keys.
 */
package com.player.mr.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Helpers for the image albums: unit conversion, dates, the album map and its image count.
 */
public class ImageFunction {

    /**
     * Converts dp to pixels for the screen density, e.g. 10 dp at 480 dpi gives 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * MediaStore's DATE_MODIFIED is in seconds since the epoch.
     */
    public static String converToTime(String timestamp) {
        // Throws NumberFormatException for empty or non-numeric text; the seconds are multiplied
        // by 1000 because Date takes milliseconds, e.g. 1700000000 becomes 1700000000000.
        long datetime = Long.parseLong(timestamp);
        // SimpleDateFormat uses the device's default time zone, so the same timestamp can give
        // different text on devices set to different zones.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(datetime * 1000));
    }

    /**
     * timestamp keeps the raw seconds and date the formatted text; ordering rows by timestamp with
     * MapComparator compares the digits as text, which matches numeric order only while every
     * value has the same number of digits.
     */
    public static HashMap<String, String> mappingInbox(String album, String path, String timestamp, String time, String count) {
        HashMap<String, String> map = new HashMap<>();
        map.put("album_name", album);
        map.put("path", path);
        map.put("timestamp", timestamp);
        map.put("date", time);
        map.put("count", count);
        return map;
    }

    /**
     * Number of images in the bucket on both volumes.
     */
    public static String getCount(Context context, String album_name) {
        String[] projection = {MediaStore.Images.ImageColumns.DATA};
        String[] selectionArgs = {album_name};
        // Images are matched on bucket_display_name alone, so two folders with the same name in
        // different places are counted together.
        Cursor cursorExternal = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name = ?", selectionArgs, null);
        Cursor cursorInternal = context.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, projection, "bucket_display_name = ?", selectionArgs, null);
        // Merging the two cursors lets one getCount add both volumes, e.g. 3 external rows and 0
        // internal rows give "3 Photos".
        Cursor cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal});
        int count = cursor.getCount();
        cursor.close();
        return count + " Photos";
    }

    /**
     * Stops at the first permission that is not granted; with no permissions passed the loop never
     * runs and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
