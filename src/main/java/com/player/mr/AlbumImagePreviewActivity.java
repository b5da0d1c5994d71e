/*
 * Shows the images of one media-store album in a swipeable pager, opening at the page index passed
 * in the launching intent. onCreate starts LoadAlbumImages, which queries the external and
 * internal image tables for rows whose bucket name equals the album name. It sorts those rows with
 * MapComparator on the timestamp key and then hands them to the pager. The current page index
 * lives in the static position and is mirrored into AlbumImageActivity.filePostion; the more
 * button uses it to pick a file before opening a bottom sheet. The dialog callback deletes
 * multi-selected files, prunes imageList and rebuilds the pager.
 */
package com.player.mr;

import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.player.mr.adapter.ImageFileListAdapter;
import com.player.mr.adapter.ImagePagerAdapter;
import com.player.mr.fragments.BottomSheetFragment;
import com.player.mr.utils.AlertDialogHelper;
import com.player.mr.utils.ImageFunction;
import com.player.mr.utils.MapComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AlbumImagePreviewActivity extends AppCompatActivity implements AlertDialogHelper.AlertDialogListener {

    /**
     * Shared static list: cleared in onPreExecute, filled in doInBackground, given to the pager
     * adapter and pruned in onPositiveClick.
     */
    public static ArrayList<HashMap<String, String>> imageList = new ArrayList<>();
    ViewPager viewPager;
    ImagePagerAdapter adapter;
    /**
     * Starts as the intent's "position" extra (0 if absent) and follows every page selection. It
     * indexes both the pager's imageList and ImageFileListAdapter.imageFileLists, so the two lists
     * are expected to share one order.
     */
    public static int position;
    public static AlertDialogHelper alertDialogHelper;
    public static BottomSheetFragment bottomSheetFragment;
    ImageView imgMore;
    String album_name = "";

    LoadAlbumImages loadAlbumTask ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.album_image_preview_activity);

        Intent intent = this.getIntent();
        alertDialogHelper = new AlertDialogHelper(this);
        position = intent.getIntExtra("position", 0);
        album_name = intent.getStringExtra("name");
        // The task can start before viewPager is looked up, because onPostExecute runs on the main
        // thread only after onCreate has returned and the field is set.
        loadAlbumTask = new LoadAlbumImages();
        loadAlbumTask.execute();

        viewPager = findViewById(R.id.view_pager);

        imgMore = findViewById(R.id.imgMore);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int filePostion) {

                // Both statics are updated so the more button and the album listing see the page
                // the user is on.
                AlbumImageActivity.filePostion = filePostion;
                AlbumImagePreviewActivity.position = filePostion;
                Log.e("position", "" + filePostion);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("position", "" + position);
                Log.e("filePostion", "" + AlbumImageActivity.filePostion);
                Log.e("size", "" + imageList.size());

                // The name is the text after the last slash, so "/sdcard/DCIM/a.jpg" gives
                // "a.jpg". A path with no slash gives lastIndexOf -1, and the whole path is kept.
                AlbumImageActivity.selectedFileName = ImageFileListAdapter.imageFileLists.get(position).get("path").substring(ImageFileListAdapter.imageFileLists.get(position).get("path").lastIndexOf("/") + 1);
                AlbumImageActivity.selectedFilePath = ImageFileListAdapter.imageFileLists.get(position).get("path");

                showBottomSheetDialogFragment();
            }
        });
    }

    @Override
    public void onPositiveClick(int from) {

        // With from 1 the multi-selected files are deleted; with from 2 the action mode is only
        // ended and the list refreshed.
        if (from == 1) {
            if (AlbumImageActivity.imageFileMultiSelectLists.size() > 0) {
                // Stays true only if every selected file is gone after its delete attempt; the
                // toast depends on it.
                boolean deleted = true;
                for (int i = 0; i < AlbumImageActivity.imageFileMultiSelectLists.size(); i++) {
                    String imgPath = AlbumImageActivity.imageFileMultiSelectLists.get(i).get("path");
                    Log.e("San", "imgPath:-=" + imgPath);
                    File file = new File(imgPath);
                    boolean delete = file.getAbsoluteFile().delete();
                    if (delete) {
                        // The scan request is sent only when delete reported success, so the media
                        // store can drop the removed file.
                        getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                    // The entry leaves imageList only once its file is gone.
                    if (file.exists()) {
                        deleted = false;
                    } else {
                        // List.remove(Object) matches by equals, and HashMap equality compares
                        // entries, so a map with the same key/value pairs is removed.
                        imageList.remove(AlbumImageActivity.imageFileMultiSelectLists.get(i));
                    }
                }

                // The listing adapter is refreshed whether or not any delete succeeded.
                AlbumImageActivity.imageFileListAdapter.notifyDataSetChanged();
                if (AlbumImageActivity.mActionMode != null) {
                    AlbumImageActivity.mActionMode.finish();
                }
                if (deleted) {
                    Toast.makeText(this.getApplicationContext(), "File Deleted", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (from == 2) {
            if (AlbumImageActivity.mActionMode != null) {
                AlbumImageActivity.mActionMode.finish();
            }
            AlbumImageActivity.imageFileListAdapter.notifyDataSetChanged();
        }


        // The pager is rebuilt from imageList after either dialog action, because entries may have
        // been removed; the image after a deleted one now stands at its index.
        adapter = new ImagePagerAdapter(AlbumImagePreviewActivity.this, imageList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onNegativeClick(int from) {

    }

    @Override
    public void onNeutralClick(int from) {

    }

    public void showBottomSheetDialogFragment() {

        // A new fragment is built on each click and kept in the static field so other classes can
        // reach the open sheet.
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    class LoadAlbumImages extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing runs on the main thread before doInBackground starts, so stale entries from
            // an earlier album never mix with the new query.
            AlbumImagePreviewActivity.imageList.clear();
        }

        @Override
        protected String doInBackground(String... strings) {

            Uri EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri INTERNAL_CONTENT_URI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            String[] TEMP_PROJECTION = new String[]{MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED};

            // The album name is bound as an argument rather than concatenated into the selection
            String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
            // With a null album name, String.valueOf yields the text "null", so the query looks
            // for a bucket literally named that.
            String[] selectionArgs = new String[]{String.valueOf(album_name)};

            Cursor externalMediaCursor = getContentResolver().query(EXTERNAL_CONTENT_URI,
                    TEMP_PROJECTION, selection, selectionArgs, null);

            Cursor internalMediaCursor = getContentResolver().query(INTERNAL_CONTENT_URI,
                    TEMP_PROJECTION, selection, selectionArgs, null);

            // The merged cursor yields all external rows first, then the internal ones.
            Cursor cursor = new MergeCursor(new Cursor[]{externalMediaCursor, internalMediaCursor});

            while (cursor.moveToNext()) {
                // All three columns are in the projection, so getColumnIndexOrThrow finds them
                // rather than throwing.
                String absolutePathOfImage = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                String date = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));

                // The raw DATE_MODIFIED string is stored alongside its converToTime form.
                imageList.add(ImageFunction.mappingInbox(albumName, absolutePathOfImage,
                        date, ImageFunction.converToTime(date), null));

            }
            // Closing the MergeCursor also closes both underlying cursors.
            cursor.close();
            // Sorting happens here on the worker thread, before the list reaches the adapter.
            Collections.sort(imageList, new MapComparator("timestamp", "dsc"));

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The adapter is attached before setCurrentItem, because a pager without an adapter
            // has no page to select.
            adapter = new ImagePagerAdapter(AlbumImagePreviewActivity.this, imageList);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        }
    }


}
