/*
 * Lists the audio tracks whose parent folder carries the name passed in, plays them through a
 * JcPlayerView, and lets the user pick several to delete or share. onCreate loads the tracks
 * first, then hands jcAudios to the adapter and to the player. The first long press opens an
 * action mode and the bottom sheet, and multi_select and refreshAdapter keep the selection list
 * and the adapter's reference to it in step. The delete button raises a dialog tagged with code 1.
 * Its positive answer comes back to onPositiveClick, which deletes the picked files, drops the
 * ones that are gone from jcAudios and ends the action mode.
 */
package com.player.mr;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.player.mr.adapter.AudioAdapter;
import com.player.mr.utils.AlertDialogHelper;
import com.player.mr.utils.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * The tracks of one audio folder, named by the "filepath" extra: a tap plays a track, long press
 * starts a selection that the bottom sheet deletes or shares. The static fields are shared with
 * AudioAdapter and BottomSheetFragment.
 */
public class AudioFileJCActivity extends AppCompatActivity implements AlertDialogHelper.AlertDialogListener {

    /**
     * Static so that the adapter and the bottom sheet can read and change the current track and
     * selection; they outlive any one instance of this screen, and onCreate assigns the lists, the
     * adapter, the player and the dialog helper afresh.
     */
    public static String selectedFileName = "", selectedFilePath = "";
    public static int selectedFilePos, filePostion;
    /**
     * The tracks shown, which are also the player's playlist, in the same order.
     */
    public static ArrayList<JcAudio> jcAudios = new ArrayList<>();
    /**
     * The tracks picked in the current selection; several methods swap in a new list object, so
     * refreshAdapter must pass the current one to the adapter after each swap.
     */
    public static ArrayList<JcAudio> audioFileMultiSelectLists = new ArrayList<>();
    public static AlertDialogHelper alertDialogHelper;
    /**
     * True from the first long press until the action mode is destroyed; it decides whether a long
     * press starts a new selection.
     */
    public static boolean isMultiSelect = false;
    /**
     * Null when no action mode runs; multi_select does nothing then, and the dialog callbacks use
     * it to tell a selection delete from one started from the "more" sheet.
     */
    public static ActionMode mActionMode;
    public static BottomSheetBehavior sheetBehavior;
    public static JcPlayerView player;
    public static AudioAdapter audioAdapter;
    /**
     * Holds only a folder's name, not a full path: getAudioList compares it with the name of each
     * file's parent folder.
     */
    public static String filepath;
    RecyclerView rvAudioFileList;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_file);

        // Given this activity, which implements AlertDialogHelper.AlertDialogListener for the
        // answers to the delete dialog.
        alertDialogHelper = new AlertDialogHelper(this);
        // Must be set before getAudioList, which filters on it.
        filepath = getIntent().getStringExtra("filepath");
        setTitle(filepath);

        MobileAds.initialize(this, getString(R.string.banner_app_unit_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // getAudioList replaces jcAudios with a new list, so it runs before the adapter and the
        // player are given that list; the selection list is reset for the same reason.
        getAudioList();
        audioFileMultiSelectLists = new ArrayList<>();
        audioAdapter = new AudioAdapter(this, getApplicationContext(), jcAudios, audioFileMultiSelectLists);
        rvAudioFileList = findViewById(R.id.rv_audio_file_list);
        rvAudioFileList.setLayoutManager(new LinearLayoutManager(this));
        rvAudioFileList.setAdapter(audioAdapter);

        player = findViewById(R.id.jcplayer);
        // Each progress report is passed on to the adapter together with the track it belongs to.
        player.initPlaylist(jcAudios, new JcPlayerView.OnProgressListener() {
            @Override
            public void onProgress(JcAudio jcAudio, float progress) {
                audioAdapter.updateProgress(jcAudio, progress);
            }
        });

        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        findViewById(R.id.llDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 marks this as the selection delete; onPositiveClick acts only on
                // that code.
                alertDialogHelper.showAlertDialog("Delete", "Are you sure you want to delete file", "DELETE", "CANCEL", 1, false);
            }
        });
        findViewById(R.id.llShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                // Any MIME type, since the picked tracks need not share one; the read grant lets
                // the receiving app open the FileProvider Uris.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ArrayList<Uri> files = new ArrayList<>();
                for (JcAudio jcAudio : audioFileMultiSelectLists) {
                    // getUriForFile throws IllegalArgumentException unless the authority matches a
                    // declared FileProvider and the file lies under one of its configured paths.
                    files.add(FileProvider.getUriForFile(AudioFileJCActivity.this, "com.player.mr.provider", new File(jcAudio.getPath())));
                }
                // Ending the action mode clears the selection, so the Uris are collected first.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                startActivity(intent);
            }
        });

        rvAudioFileList.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), rvAudioFileList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The first long press starts a fresh selection and the action mode.
                if (!isMultiSelect) {
                    audioFileMultiSelectLists = new ArrayList<>();
                    isMultiSelect = true;
                    if (mActionMode == null) {
                        mActionMode = startActionMode(mActionModeCallback);
                    }
                }
                // Each long press flips the sheet: a first long press on row 3 expands it and
                // selects row 3 with title "1"; a second on row 5 collapses it while still
                // selecting row 5, title "2".
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                multi_select(position);
            }
        }));
    }

    /**
     * The folder's tracks as AudioFragment counts them: files whose parent folder has the given
     * name, 1 s or longer. A track's title is its file name, extension included.
     */
    private void getAudioList() {
        jcAudios = new ArrayList<>();
        // Every external audio row is read in descending DISPLAY_NAME order and filtered here in
        // Java rather than by a query selection.
        Cursor audioCursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DISPLAY_NAME + " DESC");
        while (audioCursor.moveToNext()) {
            File file = new File(audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            int duration = audioCursor.getInt(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            // Matching is on the parent folder's name alone, so /a/Music/x.mp3 and /b/Music/y.mp3
            // both appear for "Music"; duration > 999 keeps tracks of at least 1000 ms.
            if (file.getParentFile().getName().equals(filepath) && duration > 999) {
                long albumId = audioCursor.getLong(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                // The id is the list size before adding, so ids run 0, 1, 2 in list order.
                jcAudios.add(new JcAudio(file.getName(), file.getPath(), jcAudios.size(), duration, albumId));
            }
        }
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Reports the delete item as handled and any other item as not; deleting itself starts
            // from the bottom sheet's button.
            return item.getItemId() == R.id.action_delete;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends; it resets the selection state, collapses an open sheet
            // and gives the adapter a fresh empty selection.
            mActionMode = null;
            isMultiSelect = false;
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            audioFileMultiSelectLists = new ArrayList<>();
            refreshAdapter();
        }
    };

    /**
     * Toggles the track at position in the selection while an action mode runs.
     */
    public static void multi_select(int position) {
        if (mActionMode != null) {
            // contains and remove use JcAudio's equals, so a second press on the same row removes
            // it again.
            if (audioFileMultiSelectLists.contains(jcAudios.get(position)))
                audioFileMultiSelectLists.remove(jcAudios.get(position));
            else
                audioFileMultiSelectLists.add(jcAudios.get(position));

            // The title shows the count, or goes blank once the last pick is removed; the mode
            // itself stays open at zero.
            mActionMode.setTitle(audioFileMultiSelectLists.size() > 0 ? "" + audioFileMultiSelectLists.size() : "");
            refreshAdapter();
        }
    }

    public static void refreshAdapter() {
        // The adapter holds its own reference to the selection, which goes out of date whenever
        // the activity swaps in a new list object, so it is reassigned before each redraw.
        audioAdapter.selectedAudioFileLists = audioFileMultiSelectLists;
        audioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPositiveClick(int from) {
        if (from == 1 && audioFileMultiSelectLists.size() > 0) {
            // Stays true only if every picked file is gone after the loop; it gates the toast.
            boolean deleted = true;
            for (JcAudio jcAudio : audioFileMultiSelectLists) {
                File file = new File(jcAudio.getPath());
                if (file.getAbsoluteFile().delete()) {
                    // The broadcast asks the media scanner to revisit the path so the media store
                    // catches up with the deletion.
                    getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
                // Only a file that is gone leaves the list.
                if (file.exists()) {
                    deleted = false;
                } else {
                    // A file that was already missing also leaves the list, though no broadcast
                    // went out for it.
                    jcAudios.remove(jcAudio);
                }
            }
            // A delete from the "more" sheet runs without an action mode, so the selection is
            // emptied here too.
            audioFileMultiSelectLists.clear();
            if (mActionMode != null) {
                // Finishing the mode runs onDestroyActionMode, which also collapses the sheet and
                // resets isMultiSelect.
                mActionMode.finish();
            }
            // Needed also when no action mode ran, as after a delete from the "more" sheet.
            audioAdapter.notifyDataSetChanged();
            if (deleted) {
                Toast.makeText(getApplicationContext(), "File Deleted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onNegativeClick(int from) {
        // A cancelled delete from the "more" sheet must not leave its track selected.
        if (mActionMode == null) {
            audioFileMultiSelectLists.clear();
            // The adapter gets the emptied selection and redraws, so the row loses its mark.
            refreshAdapter();
        }
    }

    @Override
    public void onNeutralClick(int from) {
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open sheet; only the next press leaves the screen.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player belongs to this screen and is killed with it.
        player.kill();
    }
}
