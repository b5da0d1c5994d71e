/*
 * Supplies a ViewPager with one zoomable page per map, each loaded with Glide from its "path" key.
 * Each page is a new ZoomageView that serves as both the page view and its key object, so
 * isViewFromObject is an identity check.
 */
package com.player.mr.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImagePagerAdapter extends PagerAdapter {

    Context context;
    private ArrayList<HashMap<String, String>> imageDatas;

    public ImagePagerAdapter(Context context, ArrayList<HashMap<String, String>> imageDatas) {
        this.context = context;
        this.imageDatas = imageDatas;
    }

    @Override
    public int getCount() {

        return imageDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        HashMap<String, String> imageData = imageDatas.get(position);
        // A new view is built for every page and nothing is reused; destroyItem takes it out of
        // the container again.
        ZoomageView imageView = new ZoomageView(context);

        Glide.with(context)
                .load(new File(imageData.get("path")))
                .into(imageView);


        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast depends on ZoomageView being an ImageView, since instantiateItem returns a
        // ZoomageView as the key object.
        container.removeView((ImageView) object);
    }

}
