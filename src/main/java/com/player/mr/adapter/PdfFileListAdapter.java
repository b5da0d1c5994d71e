/*
 * Lists PDF entries in RecyclerView rows that reuse the audio_file layout, with a fixed PDF icon
 * and the duration field hidden, and tints rows that are in the selected list. Tapping the row
 * content either toggles multi-select through PdfFileListActivity's static state or opens
 * PdfFileViewActivity with the file path and title. Tapping the overflow area stores the entry's
 * index, title and path on the activity and opens a BottomSheetFragment. The activity is kept in a
 * static field because the static showBottomSheetDialogFragment needs it.
 */
package com.player.mr.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.player.mr.PdfFileListActivity;
import com.player.mr.PdfFileViewActivity;
import com.player.mr.R;
import com.player.mr.fragments.BottomSheetFragment;
import com.player.mr.model.PdfFileList;

import java.util.ArrayList;

public class PdfFileListAdapter extends RecyclerView.Adapter<PdfFileListAdapter.MyViewHolder> {

    public ArrayList<PdfFileList> selectedPdfFileLists;
    public ArrayList<PdfFileList> pdfFileLists;
    public static PdfFileListActivity pdfFileListActivity;
    public static BottomSheetFragment bottomSheetFragment;
    final Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView audioFileName, txtAudioDuration;
        public LinearLayout llListitem, llContentView;
        ImageView imgAudioPoster, imgMore;
        LinearLayout llMore;


        public MyViewHolder(View view) {
            super(view);
            audioFileName = view.findViewById(R.id.txt_audio_file_name);
            txtAudioDuration = view.findViewById(R.id.txt_audio_duration);
            imgAudioPoster = view.findViewById(R.id.imgAudioPoster);
            imgMore = view.findViewById(R.id.imgMore);
            llListitem = view.findViewById(R.id.llListitem);
            llContentView = view.findViewById(R.id.llContentView);
            llMore = view.findViewById(R.id.llMore);


        }
    }

    public PdfFileListAdapter(PdfFileListActivity pdfFileListActivity, Context context, ArrayList<PdfFileList> pdfFileLists, ArrayList<PdfFileList> selectedPdfFileLists) {
        this.pdfFileLists = pdfFileLists;
        this.selectedPdfFileLists = selectedPdfFileLists;
        this.context = context;
        this.pdfFileListActivity = pdfFileListActivity;
    }

    @Override
    public PdfFileListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_file, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final PdfFileList pdfFileList = pdfFileLists.get(position);
        holder.audioFileName.setText(pdfFileList.getTitle());
        // Every row gets the pdf_ic_1 icon in the layout's poster slot, and the duration text is
        // hidden because the entries carry no duration.
        holder.imgAudioPoster.setImageDrawable(context.getResources().getDrawable(R.drawable.pdf_ic_1));
        holder.txtAudioDuration.setVisibility(View.GONE);

        // contains relies on PdfFileList equality; the else branch resets recycled rows that would
        // otherwise keep another row's selected colour.
        if (selectedPdfFileLists.contains(pdfFileList)) {
            holder.llListitem.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_selected_state));
        } else {
            holder.llListitem.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_normal_state));

        }

        // Captures the bind-time position and entry; the activity fields are written before the
        // sheet is shown, so they hold this row when it appears.
        holder.llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdfFileListActivity.filePostion = position;
                pdfFileListActivity.selectedFileName = pdfFileList.getTitle();
                // getData supplies the file path, the same value passed as filePath when the
                // viewer is opened.
                pdfFileListActivity.selectedFilePath = pdfFileList.getData();
                showBottomSheetDialogFragment();
            }
        });


        holder.llContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PdfFileListActivity.isMultiSelect) {
                    PdfFileListActivity.multi_select(position);
                } else {

                    Intent intent = new Intent(context, PdfFileViewActivity.class);
                    // NEW_TASK is needed because the activity starts from the application context,
                    // which is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.putExtra("filePath", pdfFileLists.get(position).getData());
                    intent.putExtra("fileName", pdfFileLists.get(position).getTitle());
                    context.getApplicationContext().startActivity(intent);
                }

            }
        });


    }


    @Override
    public int getItemCount() {
        // The list is read on each call without a null check.
        return pdfFileLists.size();
    }


    /**
     * Creates a new sheet each time and shows it through the stored activity's support fragment
     * manager, so that activity must be set first by the constructor.
     */
    public static void showBottomSheetDialogFragment() {
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(pdfFileListActivity.getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

}
