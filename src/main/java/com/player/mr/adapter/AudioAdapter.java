/*
 * Binds a list of JcAudio tracks to RecyclerView rows that show the title, duration, album art and
 * a playback progress bar, and sends row taps to the activity's static player and multi-select
 * state. The constructor stores the activity, context and track list in static fields, so the
 * static view holder's click handlers can read them without a reference to the adapter. Progress
 * arrives through updateProgress, is kept per row index in progressMap, and is applied at bind
 * time by resizing two weighted views. The overflow area copies the tapped track's details into
 * static AudioFileJCActivity fields and then opens a BottomSheetFragment.
 */
package com.player.mr.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.jean.jcplayer.model.JcAudio;
import com.player.mr.AudioFileJCActivity;
import com.player.mr.R;
import com.player.mr.fragments.BottomSheetFragment;

import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioAdapterViewHolder> {
    final Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");
    public static AudioFileJCActivity audioFileJCActivity;
    public static BottomSheetFragment bottomSheetFragment;
    public static Context context;
    public List<JcAudio> selectedAudioFileLists;
    /**
     * Static so the static view holder can index it from its click handlers; each constructor call
     * replaces it for every instance.
     */
    public static List<JcAudio> jcAudioList;

    private static final String TAG = "AudioAdapter";

    /**
     * Playback fraction keyed by adapter position; updateProgress drops other rows' entries, and a
     * position with no entry binds as 0.
     */
    private SparseArray<Float> progressMap = new SparseArray<>();

    private static OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onSongItemDeleteClicked(int position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public AudioAdapter(AudioFileJCActivity audioFileJCActivity, Context context, List<JcAudio> jcAudioList, List<JcAudio> selectedAudioFileLists) {
        this.audioFileJCActivity = audioFileJCActivity;
        this.jcAudioList = jcAudioList;
        this.selectedAudioFileLists = selectedAudioFileLists;
        this.context = context;
        // Stable ids are plain positions (see getItemId), so an id follows the index rather than
        // the track.
        setHasStableIds(true);
    }

    static class AudioAdapterViewHolder extends RecyclerView.ViewHolder {
        private TextView audioTitle;
        private Button btnDelete;
        private View viewProgress;
        private ImageView imgAudioPoster;
        private View viewAntiProgress;
        private TextView txtAudioDuration;
        public RelativeLayout rlListitem;
        public LinearLayout llMore,llMainView;

        public AudioAdapterViewHolder(View itemView) {
            super(itemView);
            audioTitle = itemView.findViewById(R.id.audio_title);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            viewProgress = itemView.findViewById(R.id.song_progress_view);
            imgAudioPoster = itemView.findViewById(R.id.imgAudioPoster);
            viewAntiProgress = itemView.findViewById(R.id.song_anti_progress_view);
            txtAudioDuration = itemView.findViewById(R.id.txt_audio_duration);
            rlListitem = itemView.findViewById(R.id.rlListitem);
            llMore = itemView.findViewById(R.id.llMore);
            llMainView = itemView.findViewById(R.id.llMainView);


            llMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row being laid out or removed has no position to act on.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // In multi-select mode a tap toggles selection at this index; otherwise it
                    // plays the entry at the same index of the player's playlist, so that playlist
                    // and jcAudioList must be in the same order.
                    if (AudioFileJCActivity.isMultiSelect){
                        AudioFileJCActivity.multi_select(getAdapterPosition());
                    }else {
                        AudioFileJCActivity.player.playAudio(AudioFileJCActivity.player.getMyPlaylist()
                                .get(getAdapterPosition()));
                    }


                }
            });

            llMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The tapped track's index, title, path and stored position go into static
                    // activity fields before the bottom sheet opens, so they already hold this row
                    // when it appears.
                    AudioFileJCActivity.filePostion = getAdapterPosition();
                    AudioFileJCActivity.selectedFileName = jcAudioList.get(getAdapterPosition()).getTitle();
                    AudioFileJCActivity.selectedFilePath = jcAudioList.get(getAdapterPosition()).getPath();
                    AudioFileJCActivity.selectedFilePos = jcAudioList.get(getAdapterPosition()).getPosition();
                    showBottomSheetDialogFragment();
                }
            });
        }
    }

    @Override
    public AudioAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item, parent, false);
        return new AudioAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioAdapterViewHolder holder, int position) {
        JcAudio jcAudio = jcAudioList.get(position);
        holder.audioTitle.setText(jcAudio.getTitle());

        holder.itemView.setTag(jcAudioList.get(position));

        // Selection is found through contains, i.e. JcAudio equality; both branches set a colour,
        // so a recycled row never keeps the previous row's state.
        if (selectedAudioFileLists.contains(jcAudio)) {
            holder.rlListitem.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_selected_state));
        } else {
            holder.rlListitem.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_normal_state));
        }

        // Duration is divided by 1000 into whole seconds, e.g. 185400 becomes 185 and shows as
        // 03:05.
        holder.txtAudioDuration.setText(convertSecondsToHMmSs(jcAudioList.get(position).getDuration() / 1000));


        Uri uri = ContentUris.withAppendedId(sArtworkUri,
                jcAudioList.get(position).getAlbumId());

        // The audio_box drawable is shown while loading and when no artwork can be loaded for the
        // album.
        Glide.with(context).load(uri).placeholder(R.drawable.audio_box).error(R.drawable.audio_box).centerCrop().into(holder.imgAudioPoster);


        // With no stored entry the fraction is 0, so the anti-progress view takes the whole width.
        applyProgressPercentage(holder, progressMap.get(position, 0f));
    }

    /**
     * Splits seconds into hours, minutes and seconds, with hours taken modulo 24. Example: 3725
     * gives h=1, m=2, s=5 and returns 1:02:05; 125 gives h=0 and returns 02:05.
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
     * Both views sit in one LinearLayout, so weights p and 1 - p split the space; 0.25 gives the
     * progress view a quarter. The value is a fraction from 0 to 1.
     */
    private void applyProgressPercentage(AudioAdapterViewHolder holder, float percentage) {
        Log.d(TAG, "applyProgressPercentage() with percentage = " + percentage);

        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) holder.viewProgress.getLayoutParams();
        LinearLayout.LayoutParams antiProgressParams = (LinearLayout.LayoutParams) holder.viewAntiProgress.getLayoutParams();

        progressParams.weight = percentage;
        holder.viewProgress.setLayoutParams(progressParams);
        antiProgressParams.weight = 1 - percentage;
        holder.viewAntiProgress.setLayoutParams(antiProgressParams);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, which matches the stable-ids flag set in the
        // constructor.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return jcAudioList == null ? 0 : jcAudioList.size();
    }

    /**
     * Looks up the track's index in jcAudioList by equality, stores the progress under it, redraws
     * and removes any other row's entry so only one row shows a bar, then redraws the current row.
     */
    public void updateProgress(JcAudio jcAudio, float progress) {
        int selectedSongIndex = jcAudioList.indexOf(jcAudio);

        Log.d(TAG, "Progress = " + progress);
        progressMap.put(selectedSongIndex, progress);

        if (progressMap.size() > 1) {
            for (int i = 0; i < progressMap.size(); i++) {
                if (progressMap.keyAt(i) != selectedSongIndex) {
                    Log.d(TAG, "KeyAt(" + i + ") = " + progressMap.keyAt(i));
                    notifyItemChanged(progressMap.keyAt(i));
                    progressMap.delete(progressMap.keyAt(i));
                }
            }
        }

        notifyItemChanged(selectedSongIndex);
    }

    /**
     * Creates a new sheet each time and shows it through the activity's support fragment manager;
     * static so the view holder's handler can call it.
     */
    public static void showBottomSheetDialogFragment() {
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(audioFileJCActivity.getSupportFragmentManager(), bottomSheetFragment.getTag());
    }
}
