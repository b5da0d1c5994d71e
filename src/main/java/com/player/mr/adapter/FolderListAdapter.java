/*
 * Shows each FolderList as a row with its name and file count, read straight from the list passed
 * to the constructor.
 */
package com.player.mr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.player.mr.R;
import com.player.mr.model.FolderList;

import java.util.ArrayList;

public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.MyViewHolder> {

    ArrayList<FolderList> folderLists;
    Context context;

    public FolderListAdapter(Context context, ArrayList<FolderList> folderLists) {
        this.folderLists = folderLists;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView audioFolderName, fileCount;


        public MyViewHolder(View view) {
            super(view);
            audioFolderName = view.findViewById(R.id.txt_audio_folder_name);
            fileCount = view.findViewById(R.id.txt_file_count);

        }
    }

    @Override
    public FolderListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_folder, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final FolderList folderList = folderLists.get(position);
        holder.audioFolderName.setText(folderList.getName());
        // Appending an empty string turns the count into text; an int passed directly to setText
        // would be read as a string resource id.
        holder.fileCount.setText(folderList.getCount() + "");


    }


    @Override
    public int getItemCount() {
        // The list is read on each call and is not null-checked, so it must be non-null.
        return folderLists.size();
    }
}
