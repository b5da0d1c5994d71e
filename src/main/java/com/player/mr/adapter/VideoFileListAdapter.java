/*
 * Binds a list of video entries to RecyclerView rows, each showing the title, duration, a
 * thumbnail frame and the file size. A row's background shows whether its entry is in the selected
 * list. Tapping a row does one of two things: if the list activity's static multi-select flag is
 * set, it passes the position to that activity's handler; otherwise it starts the player activity
 * with the position, folder and file details as extras. The "more" control first writes the row's
 * entry into static fields of the list activity, then opens a bottom sheet through a statically
 * held activity reference. The constructor sets that reference, so an adapter must exist before
 * the sheet can be shown.
 */
package com.player.mr.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.player.mr.MRVideoPlayerActivity;
import com.player.mr.R;
import com.player.mr.VideoFileListActivity;
import com.player.mr.fragments.BottomSheetFragment;
import com.player.mr.model.AudioFileList;

import java.io.File;
import java.util.ArrayList;

public class VideoFileListAdapter extends RecyclerView.Adapter<VideoFileListAdapter.MyViewHolder> {
    Context context;
    /**
     * Backs every row; the positions that listeners capture index into this list.
     */
    public ArrayList<AudioFileList> videoFileLists;
    /**
     * Membership is tested with contains, so it depends on how the model defines equals.
     */
    public ArrayList<AudioFileList> selectedvideoFileLists;
    /**
     * Replaced on every call to showBottomSheetDialogFragment, so it always refers to the most
     * recently opened sheet.
     */
    public static BottomSheetFragment bottomSheetFragment;
    /**
     * Static so that the static showBottomSheetDialogFragment can reach a fragment manager; the
     * most recently constructed adapter's activity wins.
     */
    public static VideoFileListActivity videoFileListActivity;

    public VideoFileListAdapter(VideoFileListActivity videoFileListActivity, Context context, ArrayList<AudioFileList> videoFileLists, ArrayList<AudioFileList> selectedvideoFileLists) {
        this.context = context;
        this.videoFileLists = videoFileLists;
        this.selectedvideoFileLists = selectedvideoFileLists;
        VideoFileListAdapter.videoFileListActivity = videoFileListActivity;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        AudioFileList audioFileList = videoFileLists.get(position);
        holder.videoFileName.setText(audioFileList.getTitle());

        // Both branches set a colour because a recycled holder otherwise keeps the background of
        // the row it showed before.
        if (selectedvideoFileLists.contains(audioFileList)) {
            holder.linear1.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_selected_state));
        } else {
            holder.linear1.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_normal_state));
        }
        holder.llMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These shared fields are written before the sheet is created, so this row's
                // values are already in place when it opens.
                VideoFileListActivity.filePostion = position;
                VideoFileListActivity.selectedFileName = audioFileList.getTitle();
                VideoFileListActivity.selectedFilePath = audioFileList.getData();
                showBottomSheetDialogFragment();
            }

        });
        holder.linear1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (VideoFileListActivity.isMultiSelect)
                    VideoFileListActivity.multi_select(position);
                else {
                    Intent intent = new Intent(context, MRVideoPlayerActivity.class);
                    // Together with NEW_TASK, MULTIPLE_TASK makes each launch start the player in
                    // a new task instead of bringing an existing one forward.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.putExtra("position", position);
                    intent.putExtra("folderName", VideoFileListActivity.filepath);
                    intent.putExtra("fileName", videoFileLists.get(position).getTitle());
                    intent.putExtra("filePath", videoFileLists.get(position).getData());
                    context.startActivity(intent);
                }
            }
        });
        // The duration is divided by 1000 before formatting, so 125400 becomes 125 and is shown as
        // "02:05".
        holder.txtVideoDuration.setText(convertSecondsToHMmSs(audioFileList.getDuration() / 1000));
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        int frameTimeMicros = 6 * 1000 * 1000;   // frame to grab, in microseconds
        VideoBitmapDecoder videoBitmapDecoder = new VideoBitmapDecoder(frameTimeMicros);
        // Makes Glide decode the video through a file descriptor with the frame decoder above,
        // reusing bitmaps from its pool and preferring 32-bit ARGB.
        FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder = new FileDescriptorBitmapDecoder(videoBitmapDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);
        // The thumbnail is the frame six seconds in, scaled to 50 by 50 pixels.
        Glide.with(context).load(audioFileList.getData()).asBitmap()
                .override(50, 50)
                .videoDecoder(fileDescriptorBitmapDecoder)
                .into(holder.imgVideoPoster);

        // Integer division truncates, so a 1.9 MiB file shows "1MB" and anything under 1 MiB shows
        // "0MB"; a path with no file has length 0 and also shows "0MB".
        long size = new File(audioFileList.getData()).length() / (1024 * 1024);
        if (size > 1000) {  // if more than 1000 MB then convert to gb format
            // For example, 1234 MB gives wholeGb 1 and restMb 234, shown as "1.234GB", and 1050 MB
            // shows "1.050GB".
            long wholeGb = size / 1000;    //if gb is 1.234 then will show 1gb so for taking dot position 234 will subtract wholeGb*1000
            long restMb = size - wholeGb * 1000;
            holder.txtVideoSize.setText(wholeGb + "." + String.format("%03d", restMb) + "GB");
        } else {
            holder.txtVideoSize.setText(size + "MB");
        }
    }

    @Override
    public int getItemCount() {
        return videoFileLists.size();
    }

    /**
     * Looks up each row view by id once, so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView videoFileName, txtVideoDuration, txtVideoSize;
        ImageView imgVideoPoster;
        RelativeLayout linear1;
        LinearLayout llMore;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            videoFileName = itemView.findViewById(R.id.video_title);
            txtVideoDuration = itemView.findViewById(R.id.video_Duration);
            txtVideoSize = itemView.findViewById(R.id.video_size);
            imgVideoPoster = itemView.findViewById(R.id.gallery_video);
            llMore = itemView.findViewById(R.id.llMore);
            linear1 = itemView.findViewById(R.id.linear1);
        }
    }


    /**
     * Splits a seconds count into hours, minutes and seconds, taking the hours modulo 24. For
     * example, 3725 gives h 1, m 2, s 5, which becomes "1:02:05", and 65 gives "01:05"; the hour
     * itself is never zero-padded.
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        if (h == 0)
            return String.format("%02d:%02d", m, s);
        else
            return String.format("%d:%02d:%02d", h, m, s);
    }

    /**
     * A new sheet is created on each call and shown through the stored activity's fragment
     * manager, which a constructor call must already have set.
     */
    public static void showBottomSheetDialogFragment() {
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(videoFileListActivity.getSupportFragmentManager(), bottomSheetFragment.getTag());
    }
}
