/*
 * Binds image file maps to RecyclerView cells, loads each image from its "path" key, and tints
 * cells whose map is in the selected list. The constructor stores both lists and the owning
 * AlbumImageActivity in static fields. A tap either toggles multi-select through the activity's
 * static state, or records the file's index, name and path on the activity and opens
 * AlbumImagePreviewActivity with the album name and index.
 */
package com.player.mr.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.player.mr.AlbumImageActivity;
import com.player.mr.AlbumImagePreviewActivity;
import com.player.mr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageFileListAdapter extends RecyclerView.Adapter<ImageFileListAdapter.MyViewHolder> {

    public static ArrayList<HashMap<String, String>> selectedImageFileLists;
    public static ArrayList<HashMap<String, String>> imageFileLists;
    public static AlbumImageActivity albumImageActivity;

    Context context;

    public ImageFileListAdapter(AlbumImageActivity albumImageActivity, Context context, ArrayList<HashMap<String, String>> imageFileLists, ArrayList<HashMap<String, String>> selectedImageFileLists) {
        this.imageFileLists = imageFileLists;
        this.selectedImageFileLists = selectedImageFileLists;
        this.context = context;
        this.albumImageActivity = albumImageActivity;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView fileImage;
        public RelativeLayout llContentView, container;
        CardView cardView;


        public MyViewHolder(View view) {
            super(view);
            fileImage = view.findViewById(R.id.galleryImage);
            container = view.findViewById(R.id.container);
            cardView = view.findViewById(R.id.card_view);
        }
    }

    @Override
    public ImageFileListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_album_file, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        HashMap<String, String> imageData = imageFileLists.get(position);

        try {
            Glide.with(context)
                    .load(new File(imageData.get("path")))
                    .into(holder.fileImage);

        } catch (Exception e) {

        }

        // contains compares maps by their content, so a separate map with the same keys and values
        // counts as selected; the else branch resets recycled cells to the list_item_norma2_state
        // colour.
        if (selectedImageFileLists.contains(imageData)) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_selected_state));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_norma2_state));

        }


        // A new listener is set on every bind and captures that bind's position, replacing the one
        // from the holder's previous binding.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AlbumImageActivity.isMultiSelect) {
                    AlbumImageActivity.multi_select(position);
                } else {
                    Intent intent = new Intent(context, AlbumImagePreviewActivity.class);
                    // NEW_TASK is needed because the start goes through the application context,
                    // which is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // Keeps the text after the last slash, e.g. /sdcard/DCIM/a.jpg gives a.jpg;
                    // with no slash, lastIndexOf returns -1 and the whole path is kept.
                    String name = imageFileLists.get(position).get("path").substring(imageFileLists.get(position).get("path").lastIndexOf("/") + 1);
                    albumImageActivity.filePostion = position;
                    albumImageActivity.selectedFileName = name;
                    albumImageActivity.selectedFilePath = imageFileLists.get(position).get("path");
                    // Only the album name and index go into the intent; the name and path stay on
                    // the activity fields set just above.
                    intent.putExtra("name", albumImageActivity.album_name);
                    intent.putExtra("position", position);
                    context.getApplicationContext().startActivity(intent);
                }

            }
        });


    }


    @Override
    public int getItemCount() {
        return imageFileLists.size();
    }
}
