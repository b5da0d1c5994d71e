/*
 * Lists the device's videos whose parent folder name matches the "filepath" intent extra and shows
 * them in a RecyclerView that can be searched by title, multi-selected by long press, and shared
 * or deleted from a bottom sheet. getVideoList fills the static list videoselect from a MediaStore
 * query, and videoselect_search refers to that same full list, so search can rebuild videoselect
 * from it. A long press opens a contextual action mode and toggles items through multi_select,
 * which keeps the selection list Videomultiselected and calls refreshAdapter. The adapter, lists
 * and action mode are static fields shared by these methods. Delete asks for confirmation, and the
 * dialog calls back onPositiveClick with code 1.
 */
package com.player.mr;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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
import com.player.mr.adapter.VideoFileListAdapter;
import com.player.mr.model.AudioFileList;
import com.player.mr.utils.AlertDialogHelper;
import com.player.mr.utils.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * The dialog helper calls back into this activity through AlertDialogListener, passing the code
 * given to showAlertDialog so onPositiveClick can tell which dialog was confirmed.
 */
public class VideoFileListActivity extends AppCompatActivity implements AlertDialogHelper.AlertDialogListener {

    private Cursor videoCursor;
    /**
     * Column index of MediaStore DATA, the file path, read in each pass of the loop in
     * getVideoList.
     */
    private int videoIndex;
    private RecyclerView rvVideoFileList;
    Menu context_menu;
    /**
     * True from the first long press until the action mode is destroyed; while true, further long
     * presses only toggle items.
     */
    public static boolean isMultiSelect = false;
    /**
     * Non-null only while the contextual bar is open; multi_select does nothing when it is null.
     */
    public static ActionMode mActionMode;
    /**
     * Replaced by a new adapter on every search keystroke, so refreshAdapter always updates
     * whichever adapter is currently attached.
     */
    public static VideoFileListAdapter videoFileListAdapter;
    /**
     * Current selection; it is replaced by a new list when multi-select starts and when the action
     * mode ends, so the adapter sees the new instance only after refreshAdapter.
     */
    public static ArrayList<AudioFileList> Videomultiselected = new ArrayList<AudioFileList>();
    public static String selectedFileName = "",selectedFilePath="";
    public static AlertDialogHelper alertDialogHelper;
    //bottom Sheet
    public static BottomSheetBehavior sheetBehavior;
    public LinearLayout layoutBottomSheet;
    public static int filePostion;
    ArrayList<String>nStrings=new ArrayList<>();
    ArrayList<String> audioList=new ArrayList<>();
    private AdView adView;
    ImageView img_back_view,img_search_video;
    EditText ed_image_search_video;
    TextView txt_title_video;
    /**
     * List the adapter currently shows; positions from item clicks index into it.
     */
    public static ArrayList<AudioFileList> videoselect = new ArrayList<>();
    /**
     * Full folder listing that the search text filters from; deletions remove entries from it as
     * well.
     */
    public static ArrayList<AudioFileList> videoselect_search = new ArrayList<>();

    /**
     * Folder name from the launching intent; it is compared with each video's parent directory
     * name and shown as the screen title.
     */
    public static String filepath;
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        alertDialogHelper=new AlertDialogHelper(VideoFileListActivity.this);

        // filepath must be read before getVideoList(), which filters by it and also looks up
        // rvVideoFileList, the view the bottom sheet and touch listener below depend on.
        filepath=getIntent().getStringExtra("filepath");
        //Get Video List
        getVideoList();
        //Initialize Bottom Sheet View
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        img_back_view=findViewById(R.id.img_back_view);
        img_search_video=findViewById(R.id.img_search_video);
        txt_title_video=findViewById(R.id.txt_title_video);
        ed_image_search_video=findViewById(R.id.ed_image_search_video);

        // The SDK is initialised with the app id string resource before the banner below loads its
        // request.
        MobileAds.initialize(this, getString(R.string.banner_app_unit_id));

        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);



        // init the bottom sheet behavior
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        // set callback for changes
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The click listeners are attached inside onSlide, so they are set again on every
                // slide event and replace the previous ones.
                LinearLayout llDelete=bottomSheet.findViewById(R.id.llDelete);
                LinearLayout llShare=bottomSheet.findViewById(R.id.llShare);
                // as the recyclerview is bigger than the becomes visible height, reduce the paddingBottom
                rvVideoFileList.setPadding(0,0,0,(int) (bottomSheet.getHeight()*slideOffset));
                llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code 1 routes the confirmation to the delete branch of onPositiveClick.
                        alertDialogHelper.showAlertDialog("Delete", "Are you sure you want to delete file", "DELETE", "CANCEL", 1, false);
                    }
                });
                llShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putExtra( Intent.EXTRA_SUBJECT,
                                "Here are some files.");
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ArrayList<Uri> files = new ArrayList<Uri>();
                        // With nothing selected the intent is still sent, with an empty stream
                        // list.
                        if(Videomultiselected.size()>0){

                            for (int i=0; i < Videomultiselected.size();i++){
                                File file=new File(Videomultiselected.get(i).getData());
                                // FileProvider turns each path into a content URI under this
                                // authority; getUriForFile throws IllegalArgumentException if the
                                // authority or the file's directory is not configured for the
                                // provider.
                                files.add(FileProvider.getUriForFile(VideoFileListActivity.this, "com.player.mr.provider", file));
                            }
                            // finish leads to onDestroyActionMode, which replaces
                            // Videomultiselected with an empty list, so it runs only after every
                            // URI has been collected.
                            if(mActionMode!=null)
                                mActionMode.finish();
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, files);
                        startActivity(intent);
                    }
                });
            }
        });

        //Clickable
        rvVideoFileList.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), rvVideoFileList ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
            }

            // Example: with no selection, a long press on row 3 opens the action mode, expands the
            // sheet and selects row 3 (title "1"); a long press on row 5 then collapses the sheet
            // and adds row 5 (title "2").
            @Override public void onItemLongClick(View view, int position) {
                //On Item Long Click Event
                //Make a MultiSelect Enable
                if(!isMultiSelect){

                    Videomultiselected = new ArrayList<AudioFileList>();
                    isMultiSelect = true;

                    if (mActionMode == null) {
                        //Open ActionBar
                        mActionMode = startActionMode(mActionModeCallback);
                    }
                }
                //Open Bottom Sheet
                if(sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED){
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }else{
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                // position refers to videoselect, the list shown at that moment, so while a search
                // is active it selects from the filtered list.
                multi_select(position);
            }
        }));

        txt_title_video.setText(filepath);
        img_search_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is identified by comparing drawable constant states. Closing the search
                // clears the text, which fires onTextChanged with empty text and restores the full
                // list.
                if(img_search_video.getBackground().getConstantState()==getResources().getDrawable(R.drawable.ic_close).getConstantState()){
                    img_search_video.setBackgroundResource(R.drawable.ic_search);
                    ed_image_search_video.setVisibility(View.GONE);
                    txt_title_video.setVisibility(View.VISIBLE);
                    ed_image_search_video.setText("");
                }else if(img_search_video.getBackground().getConstantState()==getResources().getDrawable(R.drawable.ic_search).getConstantState()){
                    img_search_video.setBackgroundResource(R.drawable.ic_close);
                    ed_image_search_video.setVisibility(View.VISIBLE);
                    txt_title_video.setVisibility(View.GONE);
                }
            }
        });
        ed_image_search_video.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters by case-insensitive substring of the title against the
                // trimmed text; for example "Trip" matches "my trip 2". A new adapter is then
                // built that keeps the current selection.
                String text=s.toString().trim();
                if(text.length()>0){
                    videoselect=new ArrayList<>();
                    Log.e("San","Size:-"+videoselect.size());
                    for(int i=0;i<videoselect_search.size();i++) {
                        if((videoselect_search.get(i).getTitle().toLowerCase()).contains(text.toLowerCase())){
                            videoselect.add(videoselect_search.get(i));
                        }
                    }
                    videoFileListAdapter=new VideoFileListAdapter(VideoFileListActivity.this,VideoFileListActivity.this.getApplicationContext(),videoselect,Videomultiselected);
                    rvVideoFileList.setAdapter(videoFileListAdapter);
                    videoFileListAdapter.notifyDataSetChanged();
                }else{
                    // Empty text points videoselect back at the same full list object rather than
                    // at a copy.
                    videoselect=videoselect_search;
                    videoFileListAdapter=new VideoFileListAdapter(VideoFileListActivity.this,VideoFileListActivity.this.getApplicationContext(),videoselect,Videomultiselected);
                    rvVideoFileList.setAdapter(videoFileListAdapter);
                    videoFileListAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        img_back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoFileListActivity.this.onBackPressed();
            }
        });
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select, menu);
            // Keeps the inflated menu so it can be reached outside this callback.
            context_menu=menu;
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
            // Clearing both fields lets the next long press start a fresh multi-select and open a
            // new action mode.
            mActionMode = null;
            isMultiSelect = false;
            //Hide Bottom Sheet
            if(sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            // A fresh empty list is handed to the adapter through refreshAdapter, so the row
            // highlights disappear.
            Videomultiselected = new ArrayList<AudioFileList>();
            refreshAdapter();

        }
    };

    //List item select method
    public static void multi_select(int position) {
        // Toggles the item: contains and remove go by AudioFileList.equals, and the bar title
        // shows the count, or nothing once the selection is empty.
        if (mActionMode != null) {
            // position must be a valid index into videoselect, or get throws
            // IndexOutOfBoundsException.
            if (Videomultiselected.contains(videoselect.get(position)))
                Videomultiselected.remove(videoselect.get(position));
            else
                Videomultiselected.add(videoselect.get(position));

            if (Videomultiselected.size() > 0)
                mActionMode.setTitle("" + Videomultiselected.size());
            else
                mActionMode.setTitle("");

            refreshAdapter();

        }
    }

    //Refresh the adapter
    public static void refreshAdapter()
    {
        // The adapter must already exist; getVideoList() creates it during onCreate.
        videoFileListAdapter.selectedvideoFileLists=Videomultiselected;
        // Both list fields are assigned directly on the adapter before it redraws, so it shows the
        // current instances even after they have been replaced.
        videoFileListAdapter.videoFileLists=videoselect;
        videoFileListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet; only a back press with the sheet not expanded
        // leaves the screen.
        if(sheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED){
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else{
            // The lists are static and getVideoList() appends without clearing, so emptying
            // videoselect here keeps the next opening of this screen from showing stale entries.
            if (videoselect.size() > 0)
                videoselect = new ArrayList<>();
            super.onBackPressed();
        }

    }

    private void getVideoList() {
        System.gc();

        // managedQuery returns an activity-managed cursor over every column of external videos,
        // sorted by display name in descending order.
        videoCursor = managedQuery(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DISPLAY_NAME+" DESC");

        count = videoCursor.getCount();
        rvVideoFileList = findViewById(R.id.rv_video_file_list);

        for (int i = 0; i < count; i++) {

            // getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is absent.
            videoIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videoCursor.moveToPosition(i);

            String fullPath = videoCursor.getString(videoIndex);


            Log.e("filepath",fullPath);
            Log.e("filepath1",filepath);

            // keep only videos inside the selected folder, which the folder list names by its
            // own name
            if(new File(fullPath).getParentFile().getName().equals(filepath)){
                // For a path such as /storage/emulated/0/Movies/Trips/a.mp4 the parent name is
                // Trips, so with filepath Trips the metadata of this row is read.
                String title = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                String album = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.ALBUM));
                String artist = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.ARTIST));
                int duration = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                // The id is read by position, from the second cursor column, rather than by column
                // name.
                long id = videoCursor.getLong(1);
                // MediaStore durations are in milliseconds, so only clips of at least one second
                // are listed; an 850 ms clip is skipped.
                if (duration > 999)
                    videoselect.add(new AudioFileList(fullPath, title, album, artist, duration,id));
            }
        }
        // Both names now refer to one list object, so this screen's appends and removals show
        // through either name until a search replaces videoselect.
        videoselect_search=videoselect;
        Log.e("video list",""+videoselect_search.size());
        //Pass the array list to the adapter
        videoFileListAdapter = new VideoFileListAdapter(this,getApplicationContext(), videoselect,Videomultiselected);
        LinearLayoutManager mLinearManager = new LinearLayoutManager(this);
        mLinearManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The vertical linear layout is set before the adapter, so the list lays out as soon as
        // the adapter is attached.
        rvVideoFileList.setLayoutManager(mLinearManager);
        rvVideoFileList.setAdapter(videoFileListAdapter);

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement

        if (id == android.R.id.home) {
            // Up/home finishes directly, without the sheet-collapse step of onBackPressed.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPositiveClick(int from) {
        // Code 1 deletes every selected file; code 2 only ends the action mode and redraws.
        if(from==1){
            if(Videomultiselected.size()>0){
                boolean deleted=true;
                for(int i=0;i<Videomultiselected.size();i++){
                    File deletefile=new File(Videomultiselected.get(i).getData());
                    // After a successful delete, a media-scanner broadcast for the path lets the
                    // media store update its entry.
                    if(deletefile.getAbsoluteFile().delete()){
                        getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(deletefile)));
                    }
                    // Only a file that is gone leaves videoselect, which the adapter shows, and
                    // the search source.
                    if(deletefile.exists()){
                        // Any file that still exists clears the flag, so the toast appears only
                        // when every selected file is gone.
                        deleted=false;
                    }else{
                        videoselect.remove(Videomultiselected.get(i));
                        videoselect_search.remove(Videomultiselected.get(i));
                    }
                }
                // The list redraws before finish, and onDestroyActionMode then resets the
                // selection and calls refreshAdapter.
                videoFileListAdapter.notifyDataSetChanged();
                if(mActionMode!=null)
                    mActionMode.finish();
                if(deleted)
                    Toast.makeText(getApplicationContext(),"File Deleted",Toast.LENGTH_SHORT).show();

            }
        }else if(from==2){
            if(mActionMode!=null)
                mActionMode.finish();
            videoFileListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNegativeClick(int from) {
    }

    @Override
    public void onNeutralClick(int from) {
    }
}
