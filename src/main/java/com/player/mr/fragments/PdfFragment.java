/*
 * Lists the folders that hold PDF files. getPDFFolderList queries the external MediaStore Files
 * table for rows whose MIME type is the one mapped from "pdf", groups them by parent folder name
 * with a count per folder, and binds the result to a vertical RecyclerView. Tapping a folder sets
 * Constants.openActivityName to "pdf" and opens PdfFileListActivity with that folder's name and
 * path. Long-press does nothing.
 */
package com.player.mr.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.player.mr.PdfFileListActivity;
import com.player.mr.R;
import com.player.mr.adapter.FolderListAdapter;
import com.player.mr.model.FolderList;
import com.player.mr.utils.Constants;
import com.player.mr.utils.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;

public class PdfFragment extends Fragment {

    private RecyclerView rvFolderList;
    FolderListAdapter folderListAdapter;
    private int audioIndex;
    /**
     * Parallel lists: the name at index i belongs to the FolderList at index i, which lets indexOf
     * on names find the entry whose count to raise.
     */
    ArrayList<String> folderNameList = new ArrayList<>();
    ArrayList<FolderList> pdfFolderLists = new ArrayList<>();
    int count = 0;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("PDF");
        View view = inflater.inflate(R.layout.fragment_pdf, container, false);
        rvFolderList = view.findViewById(R.id.rv_pdf_folder_list);
        MobileAds.initialize(getContext(), getString(R.string.banner_app_unit_id));
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        getPDFFolderList();

        rvFolderList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rvFolderList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Constants.openActivityName = "pdf";
                Intent intent = new Intent(getContext(), PdfFileListActivity.class);
                intent.putExtra("folderName", pdfFolderLists.get(position).getName());
                intent.putExtra("folderpath", pdfFolderLists.get(position).getFolderPath());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        return view;
    }

    public void getPDFFolderList() {
        // The view, and with it this list, may be built again on the same fragment.
        folderNameList.clear();
        pdfFolderLists.clear();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null,
                MediaStore.Files.FileColumns.MIME_TYPE + "=?",
                new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")},
                null);
        // Holds the number of PDF rows the query returned; the loop visits each one by position.
        count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));

            String path = new File(data).getParent();

            // Grouping is by folder name alone, the second-to-last segment.
            // "/storage/emulated/0/Download/a.pdf" gives "Download", so same-named folders in
            // different places merge into one entry that keeps the first path seen.
            String filepathSegments[] = data.split("/");

            // A path such as "/a.pdf" splits into ["", "a.pdf"], length 2, and is skipped, so
            // files in the root are not listed.
            if (filepathSegments.length > 2) {
                String name = filepathSegments[filepathSegments.length - 2];

                if (!folderNameList.contains(name)) {
                    folderNameList.add(name);
                    FolderList folderList = new FolderList();
                    folderList.setName(name);
                    folderList.setFolderPath(path);
                    folderList.setCount(1);

                    pdfFolderLists.add(folderList);
                } else {
                    int index = folderNameList.indexOf(name);
                    int folderListCount = pdfFolderLists.get(index).getCount();
                    pdfFolderLists.get(index).setCount(folderListCount + 1);
                }
            }
        }
        cursor.close();
        // A new adapter and layout manager are attached on every call, replacing the previous
        // ones.
        folderListAdapter = new FolderListAdapter(getContext(), pdfFolderLists);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvFolderList.setLayoutManager(mLayoutManager);
        rvFolderList.setAdapter(folderListAdapter);

    }
}
