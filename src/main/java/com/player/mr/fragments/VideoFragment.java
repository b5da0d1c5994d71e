/*
 * Reads every video row of the external media store, counts those of at least 1000 ms under the
 * name of their parent folder, and shows one row per folder name. folderNameList and folderLists
 * grow in step, so an index into one finds the matching entry in the other. A tap sets the shared
 * Constants flag and opens VideoFileListActivity with the tapped folder's name.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.player.mr.R;
import com.player.mr.VideoFileListActivity;
import com.player.mr.adapter.FolderListAdapter;
import com.player.mr.model.FolderList;
import com.player.mr.utils.Constants;
import com.player.mr.utils.RecyclerItemClickListener;

import java.util.ArrayList;

/**
 * Groups MediaStore videos by parent folder name and shows each folder with its video count.
 */
public class VideoFragment extends Fragment {
    /**
     * Folder names in the order first seen; index i here matches entry i of folderLists.
     */
    ArrayList<String> folderNameList = new ArrayList<>();
    ArrayList<FolderList> folderLists = new ArrayList<>();
    FolderListAdapter folderListAdapter;
    private RecyclerView rvVideoFolderList;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Video");
        // The view reuses the audio section's layout and list id.
        View rootView = inflater.inflate(R.layout.fragment_audio, container, false);
        MobileAds.initialize(getContext(), getString(R.string.banner_app_unit_id));
        adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        rvVideoFolderList = rootView.findViewById(R.id.rv_audio_folder_list);
        getVideoFolderList();
        rvVideoFolderList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rvVideoFolderList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Set before opening the list so that BottomSheetFragment takes its video branch.
                Constants.openActivityName = "video";
                Intent intent = new Intent(getContext(), VideoFileListActivity.class);
                // Only the folder name is passed, under the key "filepath"; folders with the same
                // name in different places share one row and one list.
                intent.putExtra("filepath", folderLists.get(position).getName());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        return rootView;
    }

    public void getVideoFolderList() {
        // The view, and with it this list, may be built again on the same fragment.
        folderNameList.clear();
        folderLists.clear();
        // Rows come out in the order folders are first met while walking videos in descending
        // DISPLAY_NAME order.
        Cursor videoCursor = getActivity().managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DISPLAY_NAME + " DESC");
        // Column indexes are looked up once, outside the loop.
        int dataIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int durationIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        while (videoCursor.moveToNext()) {
            // The folder is the second-to-last path segment; VideoFileListActivity lists the
            // same clips of 1 s or more that are counted here.
            String[] pathArr = videoCursor.getString(dataIndex).split("/");
            // Trace /s/DCIM/a.mp4 at 2000 ms: the split gives "", "s", "DCIM", "a.mp4", length 4,
            // so the folder is DCIM; a root-level /a.mp4 splits to length 2 and is skipped, as is
            // any clip of 999 ms or less.
            if (pathArr.length > 2 && videoCursor.getInt(durationIndex) > 999) {
                String folderName = pathArr[pathArr.length - 2];
                // A new name starts at count 1, and a repeat finds its entry by the same index in
                // folderNameList and adds one, so two clips in DCIM give one row with count 2.
                if (!folderNameList.contains(folderName)) {
                    folderNameList.add(folderName);
                    FolderList folderList = new FolderList();
                    folderList.setName(folderName);
                    folderList.setCount(1);
                    folderLists.add(folderList);
                } else {
                    FolderList folderList = folderLists.get(folderNameList.indexOf(folderName));
                    folderList.setCount(folderList.getCount() + 1);
                }
            }
        }

        // A new adapter and layout manager are set on each call, replacing any from an earlier
        // view.
        folderListAdapter = new FolderListAdapter(getContext(), folderLists);
        rvVideoFolderList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvVideoFolderList.setAdapter(folderListAdapter);
    }
}
