/*
 * Reads audio entries from the device media store and groups those longer than 999 ms by the name
 * of their parent directory, counting the entries in each. It then shows the folders in a vertical
 * list, and the view also carries a banner ad loaded when it is created. Tapping a folder sets a
 * shared constant that marks audio as the opened type, then starts the audio file activity with
 * that folder's name. The name is looked up by position in the same list the adapter shows.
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
import com.player.mr.AudioFileJCActivity;
import com.player.mr.R;
import com.player.mr.adapter.FolderListAdapter;
import com.player.mr.model.FolderList;
import com.player.mr.utils.Constants;
import com.player.mr.utils.RecyclerItemClickListener;

import java.util.ArrayList;

public class AudioFragment extends Fragment  {
    private Cursor audioCursor;
    private int audioIndex;
    int count;
    /**
     * Parallel to folderLists: the same index in both lists is the same folder, so indexOf here
     * finds the entry whose count to increase.
     */
    ArrayList<String> folderNameList = new ArrayList<>();
    ArrayList<FolderList> folderLists = new ArrayList<>();
    FolderListAdapter folderListAdapter;
    private RecyclerView rvAudioFolderList;
    private AdView adView;
    public AudioFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Audio");
        View rootView = inflater.inflate(R.layout.fragment_audio, container, false);
        // Banner ad
        MobileAds.initialize(getContext(), getString(R.string.banner_app_unit_id));
        adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        rvAudioFolderList = rootView.findViewById(R.id.rv_audio_folder_list);
        getAudioFolderList();
        rvAudioFolderList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rvAudioFolderList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Constants.openActivityName = "audio";
                Intent intent = new Intent(getContext(), AudioFileJCActivity.class);
                intent.putExtra("filepath", folderLists.get(position).getName());
                startActivity(intent);
            }

            // A long press does nothing.
            @Override public void onItemLongClick(View view, int position) {
            }
        }));

        return rootView;
    }

    public void getAudioFolderList (){
        // The view, and with it this list, may be built again on the same fragment.
        folderNameList.clear();
        folderLists.clear();
        // Fetches all columns, sorted by display name in descending order; managedQuery leaves the
        // cursor's lifecycle to the activity.
        audioCursor = getActivity().managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DISPLAY_NAME + " DESC");
        count = audioCursor.getCount();
        for (int i = 0; i < count; i++) {
            // The column index is the same for every row, yet it is looked up again on each pass.
            audioIndex = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            audioCursor.moveToPosition(i);
            String fullFolderpath = audioCursor.getString(audioIndex);
            // The folder is the second-to-last path segment, so "/sdcard/Music/a.mp3" gives
            // "Music". A path such as "/a.mp3" splits into only two parts and is skipped.
            String[] pathArr = fullFolderpath.split("/");
            if (pathArr.length > 2) {
                String folderName = pathArr[pathArr.length - 2];
                int index = audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                // Durations are in milliseconds, so only tracks of at least one second are kept;
                // shorter ones are left out of both the names and the counts.
                if(audioCursor.getInt(index) > 999){
                    // The first time a folder appears it is added with count 1, and later entries
                    // increase that count. Folders therefore keep the order in which the sorted
                    // results first show them, and same-named directories under different parents
                    // merge into one.
                    if (!folderNameList.contains(folderName)) {
                    folderNameList.add(folderName);
                    FolderList folderList = new FolderList();
                    folderList.setName(folderName);
                    folderList.setCount(1);
                    folderLists.add(folderList);
                } else {
                    int folderIndex = folderNameList.indexOf(folderName);
                    int num = folderLists.get(folderIndex).getCount();
                    folderLists.get(folderIndex).setCount(num + 1);
                }
                }

            }
        }

        // Each run replaces any earlier adapter and layout manager with new ones.
        folderListAdapter = new FolderListAdapter(getContext(), folderLists);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAudioFolderList.setLayoutManager(linearLayoutManager);
        rvAudioFolderList.setAdapter(folderListAdapter);
    }
}
