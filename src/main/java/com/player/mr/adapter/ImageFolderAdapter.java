/*
 * Feeds an AdapterView with one album per map. Each row shows the "album_name" value as its title,
 * the "date" value in the count view and a Glide thumbnail loaded from "path". Rows are reused
 * through convertView, and the three view fields are looked up again on every getView.
 */
package com.player.mr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.player.mr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageFolderAdapter extends BaseAdapter {
    Context context;
    private ArrayList<HashMap<String, String>> folderDatas;
    ImageView folderImage;
    TextView folderCount;
    TextView folderTitle;

    public ImageFolderAdapter(Context context, ArrayList<HashMap<String, String>> folderDatas) {
        this.context = context;
        this.folderDatas = folderDatas;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.image_album_folder, parent, false);
        }
        // Looked up on every call because a recycled row may come from another position; the
        // fields keep only the latest row.
        folderImage = convertView.findViewById(R.id.galleryImage);
        folderCount = convertView.findViewById(R.id.gallery_count);
        folderTitle = convertView.findViewById(R.id.gallery_title);


        HashMap<String, String> imageData = folderDatas.get(position);
        // The text is set before the load inside one try, so if new File throws on a missing
        // "path", the title and date are already shown and the exception is dropped.
        try {

            folderTitle.setText(imageData.get("album_name"));
            folderCount.setText(imageData.get("date"));
            Glide.with(context)
                    .load(new File(imageData.get("path")))
                    .into(folderImage);

        } catch (Exception e) {

        }

        return convertView;
    }

    @Override
    public int getCount() {

        return folderDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return folderDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }
}
