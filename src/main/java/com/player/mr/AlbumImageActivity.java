/*
 * Shows the images of one media album in a three-column grid, filters them by file name, and lets
 * a long press start a multi-select mode whose bottom sheet offers delete and share. Each onResume
 * starts LoadAlbumImages, which reads external and internal MediaStore images whose bucket display
 * name equals the album name from the launching intent, sorts them and hands them to a new
 * ImageFileListAdapter. The shown list, the search source and the selection are static fields;
 * multi_select and refreshAdapter copy the current list objects into the adapter's fields. The
 * delete dialog reports back through onPositiveClick with the code it was opened with.
 */
package com.player.mr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.player.mr.adapter.ImageAlbumFileAdapter;
import com.player.mr.adapter.ImageFileListAdapter;
import com.player.mr.utils.AlertDialogHelper;
import com.player.mr.utils.GridSpacingItemDecoration;
import com.player.mr.utils.ImageFunction;
import com.player.mr.utils.MapComparator;
import com.player.mr.utils.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Acts as the AlertDialogHelper listener, so dialog buttons come back here tagged with the int
 * code passed to showAlertDialog.
 */
public class AlbumImageActivity extends AppCompatActivity implements AlertDialogHelper.AlertDialogListener {

    private AdView adView;
    /**
     * Replaced by a new task on every onResume and on a permission grant; an AsyncTask instance
     * can only be executed once.
     */
    public static LoadAlbumImages loadAlbumTask;
    ImageAlbumFileAdapter imageAlbumFileAdapter;
    public static ImageFileListAdapter imageFileListAdapter;
    /**
     * The list the grid shows and multi_select indexes into. After a load it is the same object as
     * imageList_search and templist, so filtering assigns a new list here instead of clearing it.
     */
    public static ArrayList<HashMap<String, String>> imageList = new ArrayList<>();
    /**
     * Full album list that the search filters from; an empty query points imageList back at this
     * same object rather than a copy.
     */
    public static ArrayList<HashMap<String, String>> imageList_search = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> templist = new ArrayList<>();
    /**
     * Selected entries, matched with HashMap equality by contains and remove, so two maps with
     * equal keys and values count as one selection.
     */
    public static ArrayList<HashMap<String, String>> imageFileMultiSelectLists = new ArrayList<>();

    public static BottomSheetBehavior sheetBehavior;

    public static AlertDialogHelper alertDialogHelper;
    RecyclerView rvImageView;
    public LinearLayout layoutBottomSheet;

    ImageView img_back;
    ImageView img_search, image_search;
    TextView txt_title;
    EditText ed_image_search;


    /**
     * Filled from the intent extras name, folderName and folderpath; album_name is also the bucket
     * name the loader queries.
     */
    public static String album_name = "", folderName, folderpath;
    public static String selectedFileName = "";
    public static String selectedFilePath = "";
    /**
     * isMultiSelect and mActionMode move together: a long press sets both, onDestroyActionMode
     * resets both.
     */
    public static boolean isMultiSelect = false;
    public static int filePostion = 0;
    public static ActionMode mActionMode;
    Menu context_menu;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_image);

        alertDialogHelper = new AlertDialogHelper(this);

        // The name extra serves as window title, header text and the MediaStore bucket filter.
        album_name = getIntent().getStringExtra("name");
        setTitle(album_name);
        folderName = getIntent().getStringExtra("folderName");
        folderpath = getIntent().getStringExtra("folderpath");
        img_search = findViewById(R.id.img_search);
        rvImageView = findViewById(R.id.rv_image_file_list);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);

        img_back = findViewById(R.id.img_back);
        img_search = findViewById(R.id.img_search);
        txt_title = findViewById(R.id.txt_title);
        ed_image_search = findViewById(R.id.ed_image_search);

        //Admob Banner
        MobileAds.initialize(this, getString(R.string.banner_app_unit_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The sheet holds the delete and share rows for the current selection; long presses expand
        // it and ending the action mode collapses it.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The rows get their click listeners here, on each slide event, so they respond
                // only once the sheet has moved at least once.
                LinearLayout llDel = bottomSheet.findViewById(R.id.llDelete);
                LinearLayout llShare = bottomSheet.findViewById(R.id.llShare);

                // Pads the grid by the visible part of the sheet so the last rows stay above it; a
                // 300 px sheet at offset 0.5 gives 150 px of bottom padding, and a collapsed sheet
                // at offset 0 gives none.
                rvImageView.setPadding(0, 0, 0, (int) (bottomSheet.getHeight() * slideOffset));
                llDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Code 1 routes the positive button to the delete branch of
                        // onPositiveClick.
                        alertDialogHelper.showAlertDialog("Delete", "Are you sure you want to delete file", "DELETE", "CANCEL", 1, false);
                    }
                });

                llShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds one ACTION_SEND_MULTIPLE intent; setFlags comes before addFlags
                        // so the new-task flag and the read grant are both kept, letting the
                        // receiving app open the FileProvider URIs.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ArrayList<Uri> files = new ArrayList<Uri>();
                        // With an empty selection the chooser still starts, carrying an empty
                        // stream list.
                        if (imageFileMultiSelectLists.size() > 0) {
                            for (int i = 0; i < imageFileMultiSelectLists.size(); i++) {
                                File file = new File(imageFileMultiSelectLists.get(i).get("path"));
                                // Each path becomes a content URI under the com.player.mr.provider
                                // authority; getUriForFile throws if the file lies outside the
                                // paths that provider is configured for.
                                Uri uri = FileProvider.getUriForFile(AlbumImageActivity.this, "com.player.mr.provider", file);
                                files.add(uri);
                            }

                            // Finished only after every URI is built, because onDestroyActionMode
                            // swaps the selection for an empty list.
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, files);
                        startActivity(intent);
                    }
                });
            }
        });
        // Screen width in dp is pixels divided by densityDpi/160; 1080 px at 480 dpi gives 1080 /
        // 3 = 360 dp, which takes the first branch.
        float widthDp = getResources().getDisplayMetrics().widthPixels / (getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160f);
        if (widthDp >= 360.0f) {
        } else {
            // Narrower screens convert half the width less 17 dp, e.g. 320 dp gives (320 - 17) / 2
            // = 151.5 dp.
            ImageFunction.convertDpToPixel((widthDp - 17f) / 2f, getApplicationContext());
        }
        rvImageView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), rvImageView, new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemLongClick(View view, int pos) {
                        // The first long press opens a fresh selection list and the action mode;
                        // later long presses only toggle items.
                        if (!isMultiSelect) {
                            imageFileMultiSelectLists = new ArrayList<>();
                            isMultiSelect = true;
                            if (mActionMode == null) {
                                mActionMode = startActionMode(mActionModeCallback);
                            }
                        }
                        // Every long press flips the sheet between expanded and collapsed,
                        // including one that deselects an item.
                        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        // pos is the adapter position, so while a search is active it indexes the
                        // filtered imageList, not the full album.
                        multi_select(pos);
                    }

                    @Override
                    public void onItemClick(View view, int Position) {

                    }
                })
        );
        // Three columns, matching the span count given to GridSpacingItemDecoration.
        GridLayoutManager recylerViewLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recylerViewLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rvImageView.setLayoutManager(recylerViewLayoutManager);
        rvImageView.addItemDecoration(new GridSpacingItemDecoration(3, 10, true));

        ed_image_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Trimming makes a query of only spaces behave like an empty one and restore the
                // full album.
                String sTxt = s.toString().trim();

                if (sTxt.length() > 0) {

                    // A new list instead of clear(), because imageList may still be the same
                    // object as imageList_search and clearing it would empty the search source.
                    imageList = new ArrayList<>();

                    Log.e("Lena", "Size:-" + imageList.size());
                    for (int i = 0; i < imageList_search.size(); i++) {
                        // Takes the name after the last slash and drops the extension, if any,
                        // e.g. /a/IMG_12.jpg gives IMG_12.
                        String file_name = imageList_search.get(i).get("path").substring(imageList_search.get(i).get("path").lastIndexOf("/") + 1);
                        String title = file_name.contains(".") ? file_name.substring(0, file_name.lastIndexOf(".")) : file_name;
                        Log.e("Lena", "title:-" + title + " ---" + sTxt);

                        // Case-insensitive match on the file name without extension
                        if (title.toLowerCase().contains(sTxt.toLowerCase())) {
                            Log.e("Lena", "Inside title:-" + title + " ---" + sTxt);
                            imageList.add(imageList_search.get(i));
                        }
                    }

                    Log.e("Lena", "Size:-" + imageList.size());
                    // A new adapter on every keystroke, given the current selection list along
                    // with the filtered entries.
                    imageFileListAdapter = new ImageFileListAdapter(AlbumImageActivity.this, getApplicationContext(), imageList, imageFileMultiSelectLists);
                    rvImageView.setAdapter(imageFileListAdapter);
                    imageFileListAdapter.notifyDataSetChanged();

                } else {

                    // Restores the shared reference, so later removals from imageList also reach
                    // imageList_search.
                    imageList = imageList_search;

                    imageFileListAdapter = new ImageFileListAdapter(AlbumImageActivity.this, getApplicationContext(), imageList, imageFileMultiSelectLists);
                    rvImageView.setAdapter(imageFileListAdapter);
                    imageFileListAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txt_title.setText(album_name);
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Which icon is showing is read back from the background drawable by comparing
                // ConstantState objects. Closing the search clears the text, which fires
                // onTextChanged with an empty query and restores the full list.
                if (img_search.getBackground().getConstantState() == getResources().getDrawable(R.drawable.ic_close).getConstantState()) {

                    img_search.setBackgroundResource(R.drawable.ic_search);
                    ed_image_search.setVisibility(View.GONE);
                    txt_title.setVisibility(View.VISIBLE);
                    ed_image_search.setText("");
                } else if (img_search.getBackground().getConstantState() == getResources().getDrawable(R.drawable.ic_search).getConstantState()) {

                    img_search.setBackgroundResource(R.drawable.ic_close);
                    ed_image_search.setVisibility(View.VISIBLE);
                    txt_title.setVisibility(View.GONE);
                }

            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Toggles the entry at position in imageList within the selection and does nothing unless an
     * action mode is running. The mode title shows the count, so three selected items give 3 and
     * none gives an empty title.
     */
    public static void multi_select(int position) {
        if (mActionMode != null) {
            if (imageFileMultiSelectLists.contains(imageList.get(position)))
                imageFileMultiSelectLists.remove(imageList.get(position));
            else
                imageFileMultiSelectLists.add(imageList.get(position));

            if (imageFileMultiSelectLists.size() > 0)
                mActionMode.setTitle("" + imageFileMultiSelectLists.size());
            else
                mActionMode.setTitle("");

            refreshAdapter();
        }
    }

    /**
     * Points the adapter's fields at the current static lists, since search, loading and ending
     * the action mode replace those list objects; imageFileListAdapter must already exist.
     */
    public static void refreshAdapter() {
        imageFileListAdapter.selectedImageFileLists = imageFileMultiSelectLists;
        imageFileListAdapter.imageFileLists = imageList;
        imageFileListAdapter.notifyDataSetChanged();
    }


    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select, menu);
            // Keeps the inflated menu in context_menu for later use.
            context_menu = menu;
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, by back, share or delete: it resets the flags, collapses
            // an expanded sheet and starts a new empty selection before redrawing.
            mActionMode = null;
            isMultiSelect = false;

            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            imageFileMultiSelectLists = new ArrayList<>();
            refreshAdapter();
        }
    };


    // Loads the images of the album shown in the grid
    class LoadAlbumImages extends AsyncTask<String, Void, String> {
        // Filled off the UI thread and handed to the grid in onPostExecute, so the list that the
        // shown adapter reads never changes under it.
        ArrayList<HashMap<String, String>> loadedList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before the background load fills its own list.
            imageList.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            //Load images
            String absolutePathOfImage = null;

            // Both volumes are queried with the same bucket filter; MergeCursor yields all
            // external rows, then all internal ones.
            Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri uriInternal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

            String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED};
            String[] selectionArgs = {String.valueOf(album_name)};
            Cursor cursorExternal = getContentResolver().query(uriExternal, projection, "bucket_display_name = ?", selectionArgs, null);
            Cursor cursorInternal = getContentResolver().query(uriInternal, projection, "bucket_display_name = ?", selectionArgs, null);
            Cursor cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal});
            while (cursor.moveToNext()) {
                // Column indexes are looked up by name on each row; getColumnIndexOrThrow throws
                // if a column is missing from the projection.
                absolutePathOfImage = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                String bucketName = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                // MediaStore DATE_MODIFIED is in seconds since the epoch; it is stored raw next to
                // the string converToTime makes from it.
                String dateModify = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                String dateString = ImageFunction.converToTime(dateModify);
                loadedList.add(ImageFunction.mappingInbox(bucketName, absolutePathOfImage, dateModify, dateString, null));
            }

            cursor.close();
            // Ordered by MapComparator on the timestamp key with the dsc flag before the list
            // reaches the UI thread.
            Collections.sort(loadedList, new MapComparator("timestamp", "dsc"));
            return "";
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // All three static fields end up pointing at one list object, and the new adapter gets
            // the current selection too.
            imageList = loadedList;
            imageList_search = imageList;
            templist = imageList;
            Log.e("imageList_search", "" + imageList_search);
            imageFileListAdapter = new ImageFileListAdapter(AlbumImageActivity.this, getApplicationContext(), imageList, imageFileMultiSelectLists);
            rvImageView.setAdapter(imageFileListAdapter);
        }
    }

    @Override
    public void onPositiveClick(int from) {
        // from is the code given to showAlertDialog: 1 deletes the selected files, 2 only ends
        // selection mode.
        if (from == 1) {

            if (imageFileMultiSelectLists.size() > 0) {

                boolean deleted = true;
                for (int i = 0; i < imageFileMultiSelectLists.size(); i++) {
                    Log.e("Lena", "imgPath:-=" + imageFileMultiSelectLists.get(i).get("path"));
                    File file = new File(imageFileMultiSelectLists.get(i).get("path"));
                    if (file.getAbsoluteFile().delete()) {
                        // Asks the media scanner to rescan the removed path so MediaStore drops
                        // its row and the next load no longer lists it.
                        this.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                    // Entries leave the shown list and the search source by map equality once
                    // their files are gone; the selection is read in full before finishing the
                    // action mode clears it.
                    if (file.exists()) {
                        deleted = false;
                    } else {
                        imageList.remove(imageFileMultiSelectLists.get(i));
                        imageList_search.remove(imageFileMultiSelectLists.get(i));
                    }
                }

                // The adapter still holds this imageList object, so removing entries in place is
                // enough to redraw it.
                imageFileListAdapter.notifyDataSetChanged();

                if (mActionMode != null) {
                    mActionMode.finish();
                }

                // The toast shows only when every selected file is gone; if any file remains there
                // is no message at all.
                if (deleted) {
                    Toast.makeText(getApplicationContext(), "File Deleted", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (from == 2) {

            if (mActionMode != null) {
                mActionMode.finish();
            }
            imageFileListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNegativeClick(int from) {
    }

    @Override
    public void onNeutralClick(int from) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 with the first permission granted starts a fresh load; any refusal shows
        // a toast and loads nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAlbumTask = new LoadAlbumImages();
                loadAlbumTask.execute();
            } else {
                Toast.makeText(this, "You must accept permissions.", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears and reloads on every resume, including the first one after onCreate and returning
        // from the share chooser.
        imageList.clear();
        loadAlbumTask = new LoadAlbumImages();
        loadAlbumTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet; only the next press leaves, after dropping
        // imageList's entries since the static field outlives this screen.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            if (imageList.size() > 0) {
                imageList = new ArrayList<>();
            }
            super.onBackPressed();
        }

    }

}
