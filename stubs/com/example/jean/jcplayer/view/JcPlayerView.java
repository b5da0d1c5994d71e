// Replacement for the audio player library's player view, which no registry here serves: the
// members this app calls, written for it. It plays through android.media.MediaPlayer and shows the
// title of the track that plays.
package com.example.jean.jcplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jean.jcplayer.model.JcAudio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JcPlayerView extends LinearLayout {

    /**
     * Hears the playing track's progress, a fraction from 0 to 1.
     */
    public interface OnProgressListener {
        void onProgress(JcAudio jcAudio, float progress);
    }

    private static final int PROGRESS_INTERVAL_MS = 500;
    private final TextView txtCurrentTitle;
    private List<JcAudio> playlist = new ArrayList<>();
    private OnProgressListener progressListener;
    private MediaPlayer mediaPlayer;
    private JcAudio currentAudio;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            boolean playing = mediaPlayer.isPlaying();
            int duration = mediaPlayer.getDuration();
            if (progressListener != null && duration > 0) {
                progressListener.onProgress(currentAudio, playing ? (float) mediaPlayer.getCurrentPosition() / duration : 1f);
            }
            if (playing) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This view holds only a title line, while the library's JcPlayerView shows its own play,
        // previous and next buttons and a seek bar.
        txtCurrentTitle = new TextView(context);
        txtCurrentTitle.setPadding(16, 16, 16, 16);
        addView(txtCurrentTitle);
    }

    public void initPlaylist(List<JcAudio> playlist, OnProgressListener progressListener) {
        this.playlist = playlist;
        this.progressListener = progressListener;
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    public void playAudio(JcAudio jcAudio) {
        removeCallbacks(progressUpdater);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(jcAudio.getPath());
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.e("JcPlayerView", "Cannot play " + jcAudio.getPath(), e);
            return;
        }
        mediaPlayer.start();
        currentAudio = jcAudio;
        txtCurrentTitle.setText(jcAudio.getTitle());
        post(progressUpdater);
    }

    /**
     * Stops playing and frees the player.
     */
    public void kill() {
        removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
