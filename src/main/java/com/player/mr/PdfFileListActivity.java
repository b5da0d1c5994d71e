/*
 * Lists the PDFs whose parent directory is exactly the path passed in, and lets the user pick
 * several to delete or share. onCreate builds pdfFileLists before handing it to the adapter. The
 * first long press opens an action mode and the bottom sheet, and multi_select and refreshAdapter
 * keep the selection list and the adapter's reference to it in step. The delete button raises a
 * dialog tagged with code 1. Its positive answer deletes the picked files, drops the ones that are
 * gone from the list and ends the action mode.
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
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.player.mr.adapter.PdfFileListAdapter;
import com.player.mr.model.PdfFileList;
import com.player.mr.utils.AlertDialogHelper;
import com.player.mr.utils.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * The PDFs of the folder at the "folderpath" extra: a tap opens one, long press starts a selection
 * that the bottom sheet deletes or shares. The static fields are shared with PdfFileListAdapter and
 * BottomSheetFragment.
 */
public class PdfFileListActivity extends AppCompatActivity implements AlertDialogHelper.AlertDialogListener {

    /**
     * Statics read and changed by the adapter and the bottom sheet; onCreate assigns the lists,
     * the adapter and the dialog helper afresh for each new instance.
     */
    public static String selectedFileName = "", selectedFilePath = "";
    public static int filePostion;
    public static ArrayList<PdfFileList> pdfFileLists = new ArrayList<>();
    /**
     * The picked PDFs; several methods swap in a new list object, so refreshAdapter must hand the
     * current one to the adapter after each swap.
     */
    public static ArrayList<PdfFileList> pdfFileMultiSelectLists = new ArrayList<>();
    public static PdfFileListAdapter pdfFileListAdapter;
    /**
     * A full directory path, compared as a whole string with each file's parent path.
     */
    public static String folderpath;
    public static AlertDialogHelper alertDialogHelper;
    /**
     * Set by the first long press and cleared when the action mode is destroyed.
     */
    public static boolean isMultiSelect = false;
    /**
     * Null when no action mode runs; multi_select then ignores presses, and the dialog callbacks
     * treat the request as coming from the "more" sheet.
     */
    public static ActionMode mActionMode;
    public static BottomSheetBehavior sheetBehavior;
    RecyclerView rvPdfFileList;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_file_list);

        alertDialogHelper = new AlertDialogHelper(this);
        // The title uses the folder's display name, while the filter uses the full path from
        // "folderpath".
        setTitle(getIntent().getStringExtra("folderName"));
        folderpath = getIntent().getStringExtra("folderpath");

        MobileAds.initialize(this, getString(R.string.banner_app_unit_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // getPdfList assigns a new pdfFileLists, so it must run before the adapter is built from
        // that list, and folderpath must already be set.
        getPdfList();
        pdfFileMultiSelectLists = new ArrayList<>();
        pdfFileListAdapter = new PdfFileListAdapter(this, getApplicationContext(), pdfFileLists, pdfFileMultiSelectLists);
        rvPdfFileList = findViewById(R.id.rv_pdf_file_list);
        rvPdfFileList.setLayoutManager(new LinearLayoutManager(this));
        rvPdfFileList.setAdapter(pdfFileListAdapter);

        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        findViewById(R.id.llDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 tells onPositiveClick that this is the delete request.
                alertDialogHelper.showAlertDialog("Delete", "Are you sure you want to delete file", "DELETE", "CANCEL", 1, false);
            }
        });
        findViewById(R.id.llShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                // A wildcard type plus the read grant lets the receiving app open each
                // FileProvider Uri.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ArrayList<Uri> files = new ArrayList<>();
                for (PdfFileList pdfFileList : pdfFileMultiSelectLists) {
                    // getUriForFile throws IllegalArgumentException unless the authority matches a
                    // declared FileProvider and the file lies under one of its configured paths.
                    files.add(FileProvider.getUriForFile(PdfFileListActivity.this, "com.player.mr.provider", new File(pdfFileList.getData())));
                }
                // Ending the action mode clears the selection, so the Uris are collected first.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                startActivity(intent);
            }
        });

        rvPdfFileList.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), rvPdfFileList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The first long press starts a fresh selection and the action mode.
                if (!isMultiSelect) {
                    pdfFileMultiSelectLists = new ArrayList<>();
                    isMultiSelect = true;
                    if (mActionMode == null) {
                        mActionMode = startActionMode(mActionModeCallback);
                    }
                }
                // Every long press flips the sheet, so presses alternate between expanding and
                // collapsing it while each one still toggles its row.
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
     * The PDFs directly inside folderpath, as PdfFragment finds them by MIME type. A PDF's title is
     * its file name, extension included.
     */
    private void getPdfList() {
        pdfFileLists = new ArrayList<>();
        // The MIME filter runs in the query, so only PDF rows come back; for "pdf" MimeTypeMap
        // gives application/pdf, and a null sort leaves the provider's default order.
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null,
                MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")},
                null);
        while (cursor.moveToNext()) {
            File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
            // An exact match on the parent path: /s/Docs/a.pdf appears for /s/Docs, but
            // /s/Docs/old/b.pdf does not, and a folderpath ending in a slash matches nothing.
            if (file.getParent().equals(folderpath)) {
                PdfFileList pdfFileList = new PdfFileList();
                pdfFileList.setTitle(file.getName());
                pdfFileList.setData(file.getPath());
                pdfFileLists.add(pdfFileList);
            }
        }
        // This query is not managed by the activity, so the cursor is closed here once read.
        cursor.close();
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
            // Claims the delete item as handled; any other item returns false.
            return item.getItemId() == R.id.action_delete;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Whenever the mode ends, the selection state resets, an open sheet collapses and the
            // adapter gets an empty selection.
            mActionMode = null;
            isMultiSelect = false;
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            pdfFileMultiSelectLists = new ArrayList<>();
            refreshAdapter();
        }
    };

    /**
     * Toggles the PDF at position in the selection while an action mode runs.
     */
    public static void multi_select(int position) {
        if (mActionMode != null) {
            // Membership is tested with PdfFileList's equals; a second press on a picked row
            // removes it.
            if (pdfFileMultiSelectLists.contains(pdfFileLists.get(position)))
                pdfFileMultiSelectLists.remove(pdfFileLists.get(position));
            else
                pdfFileMultiSelectLists.add(pdfFileLists.get(position));

            // Shows the count, or a blank title at zero while the mode stays open.
            mActionMode.setTitle(pdfFileMultiSelectLists.size() > 0 ? "" + pdfFileMultiSelectLists.size() : "");
            refreshAdapter();
        }
    }

    public static void refreshAdapter() {
        // Reassigned before each redraw because the activity's list object may have been replaced
        // since the adapter last took it.
        pdfFileListAdapter.selectedPdfFileLists = pdfFileMultiSelectLists;
        pdfFileListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPositiveClick(int from) {
        if (from == 1 && pdfFileMultiSelectLists.size() > 0) {
            // Remains true only if every picked file is gone after the loop; only then is the
            // toast shown.
            boolean deleted = true;
            for (PdfFileList pdfFileList : pdfFileMultiSelectLists) {
                File file = new File(pdfFileList.getData());
                if (file.getAbsoluteFile().delete()) {
                    // The broadcast asks the media scanner to revisit the path, so the media store
                    // can drop the deleted file.
                    getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
                // Only a file that is gone leaves the list.
                if (file.exists()) {
                    deleted = false;
                } else {
                    // A file that was already missing before the delete leaves the list too,
                    // without a broadcast.
                    pdfFileLists.remove(pdfFileList);
                }
            }
            // A delete from the "more" sheet runs without an action mode, so the selection is
            // emptied here too.
            pdfFileMultiSelectLists.clear();
            if (mActionMode != null) {
                // Finishing runs onDestroyActionMode, which also collapses the sheet and resets
                // isMultiSelect.
                mActionMode.finish();
            }
            // Redraws without the removed rows, including when no action mode was running.
            pdfFileListAdapter.notifyDataSetChanged();
            if (deleted) {
                Toast.makeText(getApplicationContext(), "File Deleted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onNegativeClick(int from) {
        // A cancelled delete from the "more" sheet must not leave its PDF selected.
        if (mActionMode == null) {
            pdfFileMultiSelectLists.clear();
            // Hands the emptied selection to the adapter and redraws.
            refreshAdapter();
        }
    }

    @Override
    public void onNeutralClick(int from) {
    }

    @Override
    public void onBackPressed() {
        // The first Back collapses an open sheet; the next one leaves the screen.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
