/*
 * Shows the device's image albums in a grid. Once both storage permissions are held, a background
 * task queries MediaStore images on external and internal storage, one row per album bucket, and
 * builds a map per album with thumbnail path, timestamp, formatted date and picture count. The
 * task then sorts the albums newest first and binds them to ImageFolderAdapter. Tapping an album
 * sets Constants.openActivityName to "image" and opens AlbumImageActivity with the album name. A
 * banner ad is requested each time the view is created.
 */
package com.player.mr.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.player.mr.AlbumImageActivity;
import com.player.mr.R;
import com.player.mr.adapter.ImageFolderAdapter;
import com.player.mr.utils.Constants;
import com.player.mr.utils.ImageFunction;
import com.player.mr.utils.MapComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ImageFragment extends Fragment {

    GridView galleryGridView;
    ArrayList<HashMap<String, String>> albumList = new ArrayList<>();
    LoadAlbum loadAlbumTask;
    ImageFolderAdapter imageFolderAdapter;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    static final int REQUEST_PERMISSION_KEY = 1;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Image");
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        MobileAds.initialize(getContext(), getString(R.string.banner_app_unit_id));
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        galleryGridView = view.findViewById(R.id.galleryGridView);

        // code to function gridview for diff. screen sizes
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen width in dp, pixels divided by density/160. For example, 480 px at 240 dpi gives
        // 320 dp, which is below 360, so the column width becomes (320 - 10) / 2 = 155 dp
        // converted to pixels. 720 px at 320 dpi gives 360 dp, so the layout's own width is kept.
        float screenWidth = dm.widthPixels / (dm.densityDpi / 160f);
        if (screenWidth < 360.0f) {
            float px = ImageFunction.convertDpToPixel((screenWidth - 10) / 2, getContext());
            galleryGridView.setColumnWidth(Math.round(px));
        }
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // The album load starts here only when both permissions are already held; otherwise it
        // waits for a granted permission result.
        if (!ImageFunction.hasPermissions(getContext(), PERMISSIONS)) {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_PERMISSION_KEY);
        } else {
            loadAlbumTask = new LoadAlbum();
            loadAlbumTask.execute();
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_KEY:
                // Only the first result is checked, which corresponds to WRITE_EXTERNAL_STORAGE in
                // the order requested; an empty result array counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAlbumTask = new LoadAlbum();
                    loadAlbumTask.execute();
                } else {
                    Toast.makeText(getContext(), "You must accept permissions.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the section is left must not reach the gone view.
        if (loadAlbumTask != null) {
            loadAlbumTask.cancel(false);
        }
    }

    /**
     * onPreExecute clears the shared albumList on the main thread so a repeated load does not
     * duplicate albums. doInBackground fills it off the main thread, and onPostExecute hands that
     * same list to a new adapter.
     */
    class LoadAlbum extends AsyncTask<String, Void, String> {
        // Taken while the fragment is attached, since the background load may outlast it.
        final Context context = getContext().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            albumList.clear();
        }

        @Override
        protected String doInBackground(String... args) {
            HashMap<String, String> map;
            String album_name;
            String thumb;
            String timeStamp;
            Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri uriInternal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

            String[] projection = {
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED
            };
            // The selection closes the parenthesis the provider wraps around it and opens GROUP BY
            // (bucket_display_name, so each bucket yields one row; which image's path and date
            // stand for the bucket is left to the database.
            Cursor cursorExternal = context.getContentResolver().query(uriExternal, projection, "_data IS NOT NULL) GROUP BY (bucket_display_name", null, null);
            Cursor cursorInternal = context.getContentResolver().query(uriInternal, projection, "_data IS NOT NULL) GROUP BY (bucket_display_name", null, null);
            // External rows come first, then internal ones, so an album name present on both
            // volumes yields two entries.
            Cursor cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal});
            while (cursor.moveToNext()) {
                thumb = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                album_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                timeStamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                String pics = ImageFunction.getCount(context, album_name);
                String mDate = ImageFunction.converToTime(timeStamp);
                map = ImageFunction.mappingInbox(album_name, thumb, timeStamp, mDate, pics);
                albumList.add(map);
            }
            cursor.close();

            // Sort list by timestamp
            Collections.sort(albumList, new MapComparator("timestamp", "dsc"));

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            imageFolderAdapter = new ImageFolderAdapter(getContext(), albumList);
            galleryGridView.setAdapter(imageFolderAdapter);

            // gridview item click > gallery view activity
            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Constants.openActivityName = "image";
                    Intent intent = new Intent(getContext(), AlbumImageActivity.class);
                    // The album is identified to the next screen only by its "album_name" value.
                    intent.putExtra("name", albumList.get(position).get("album_name"));
                    startActivity(intent);
                }
            });
        }

    }
}
