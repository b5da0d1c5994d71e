/*
 * Feeds an AdapterView with one thumbnail per map, loading the file named by the map's "path" key
 * with Glide. Rows are inflated once and then reused through convertView.
 */
package com.player.mr.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.player.mr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageAlbumFileAdapter extends BaseAdapter {
    Context context;
    private ArrayList<HashMap<String, String>> folderDatas;
    /**
     * Hold the views of the row most recently returned by getView; each call reassigns them.
     */
    ImageView fileImage;
    CardView card_view;

    public ImageAlbumFileAdapter(Context context, ArrayList<HashMap<String, String>> folderDatas) {
        this.context = context;
        this.folderDatas = folderDatas;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the AdapterView supplies one; image_album_file is inflated
        // only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.image_album_file, parent, false);
        }
        fileImage = convertView.findViewById(R.id.galleryImage);
        card_view = convertView.findViewById(R.id.card_view);

        HashMap<String, String> imageData = folderDatas.get(position);

        // Any exception while starting the load, such as new File throwing on a map with no "path"
        // key, is dropped and the row is returned without a new image.
        try {
            Glide.with(context)
                    .load(new File(imageData.get("path")))
                    .into(fileImage);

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
