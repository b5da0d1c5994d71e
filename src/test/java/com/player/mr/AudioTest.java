/*
 * Robolectric tests for the Audio section. Each run seeds audio files through SampleMedia, starts
 * MainActivity, switches to the Audio tab, taps the first folder and keeps the AudioFileJCActivity
 * that opens. The tests then check the folder counts, the order and durations of the tracks,
 * playback and its progress bar, the per-track More sheet and the multi-select bar. They read the
 * static state of AudioFileJCActivity and AudioAdapter directly, so each test counts on setUp
 * starting that state afresh.
 */
package com.player.mr;

import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.player.mr.adapter.AudioAdapter;
import com.player.mr.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    File song, tune;
    MainActivity main;
    RecyclerView folders;
    AudioFileJCActivity list;
    RecyclerView tracks;

    /**
     * Opens the Audio section and the Music folder from it.
     */
    @Before
    public void openFolder() throws Exception {
        SampleMedia.setUp();
        song = SampleMedia.audio("Music", "song.mp3", 180000);
        tune = SampleMedia.audio("Music", "tune.mp3", 95000);
        // A 999 ms file is seeded next to the two real tracks, yet Music is listed with 2 tracks
        // and click.mp3 never shows, so tracks this short are left out of both the count and the
        // list.
        SampleMedia.audio("Music", "click.mp3", 999);
        SampleMedia.audio("Podcasts", "episode.mp3", 1800000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_audio);
        SampleMedia.idle();
        folders = main.findViewById(R.id.rv_audio_folder_list);
        SampleMedia.tap(folders, 0);
        // The folder tap has to set the shared list kind to "audio", which the bottom sheet acts
        // on.
        assertEquals("audio", Constants.openActivityName);
        list = SampleMedia.next(AudioFileJCActivity.class);
        tracks = list.findViewById(R.id.rv_audio_file_list);
    }

    @Test
    public void foldersCountTracksAndListThem() throws Exception {
        assertEquals(Arrays.asList("Music", "2", "Podcasts", "1"), SampleMedia.texts(folders));
        // The folder list must come out the same after the section is built again, with no doubled
        // folders or counts.
        SampleMedia.rebuildSection(main);
        assertEquals(Arrays.asList("Music", "2", "Podcasts", "1"), SampleMedia.texts(main.findViewById(R.id.rv_audio_folder_list)));
        assertEquals("Music", list.getTitle().toString());
        // Position 0 is tune.mp3 and position 1 is song.mp3, the indices the other tests use;
        // 95000 ms shows as 01:35 and 180000 ms as 03:00.
        assertEquals(Arrays.asList("tune.mp3", "01:35", "More", "song.mp3", "03:00", "More"), SampleMedia.texts(tracks));
    }

    @Test
    public void tapPlaysTheTrackAndItsRowShowsProgress() throws Exception {
        tracks.getLayoutManager().findViewByPosition(1).findViewById(R.id.llMainView).performClick();
        // The player keeps its MediaPlayer in a private field, so reflection reaches it and
        // Shadow.extract gives the shadow that records the data source and state.
        Field playing = AudioFileJCActivity.player.getClass().getDeclaredField("mediaPlayer");
        playing.setAccessible(true);
        ShadowMediaPlayer mediaPlayer = Shadow.extract(playing.get(AudioFileJCActivity.player));
        assertEquals(DataSource.toDataSource(song.getPath()), mediaPlayer.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());

        // After 90 s of the 180 s song its row's progress weight should be 90000 / 180000 = 0.5,
        // while the row that is not playing stays at 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        SampleMedia.idle();
        View progress = tracks.getLayoutManager().findViewByPosition(1).findViewById(R.id.song_progress_view);
        assertEquals(0.5f, ((LinearLayout.LayoutParams) progress.getLayoutParams()).weight, 0.01f);
        View other = tracks.getLayoutManager().findViewByPosition(0).findViewById(R.id.song_progress_view);
        assertEquals(0f, ((LinearLayout.LayoutParams) other.getLayoutParams()).weight, 0f);
    }

    /**
     * Opens the row's More sheet and returns the view of the static bottomSheetFragment; idling
     * first lets the fragment be shown so that its view exists.
     */
    private View moreSheet(int position) throws Exception {
        tracks.getLayoutManager().findViewByPosition(position).findViewById(R.id.llMore).performClick();
        SampleMedia.idle();
        return AudioAdapter.bottomSheetFragment.getView();
    }

    @Test
    public void moreRenamesKeepingTheExtension() throws Exception {
        moreSheet(1).findViewById(R.id.llRename).performClick();
        SampleMedia.idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.et_file_name);
        // The rename box shows the name without .mp3, and the extension is put back on save, so
        // "melody" becomes melody.mp3.
        assertEquals("song", name.getText().toString());
        name.setText("melody");
        dialog.findViewById(R.id.buttonOk).performClick();
        assertTrue(new File(song.getParent(), "melody.mp3").exists());
        assertFalse(song.exists());
        // The rename also has to update the title of the in-memory track at the same index, not
        // only the file on disk.
        assertEquals("melody.mp3", AudioFileJCActivity.jcAudios.get(1).getTitle());
        SampleMedia.idle();
        moreSheet(1).findViewById(R.id.llShare).performClick();
        // The share Uri goes through the com.player.mr.provider FileProvider with the
        // external_files root and the path under it, so it must follow the new name.
        assertEquals(Arrays.asList(Uri.parse("content://com.player.mr.provider/external_files/Music/melody.mp3")), SampleMedia.shared());
        moreSheet(1).findViewById(R.id.llDelete).performClick();
        SampleMedia.confirm();
        assertFalse(new File(song.getParent(), "melody.mp3").exists());

        // A rename that fails, here because the file went away, leaves the track as it was.
        tune.delete();
        moreSheet(0).findViewById(R.id.llRename).performClick();
        SampleMedia.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_file_name)).setText("air");
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals("tune.mp3", AudioFileJCActivity.jcAudios.get(0).getTitle());
    }

    @Test
    public void moreDeletesAndShares() throws Exception {
        moreSheet(0).findViewById(R.id.llShare).performClick();
        assertEquals(Arrays.asList(Uri.parse("content://com.player.mr.provider/external_files/Music/tune.mp3")), SampleMedia.shared());

        moreSheet(0).findViewById(R.id.llDelete).performClick();
        // Cancelling the delete must leave the file in place and empty the multi-select list, so a
        // later action does not act on a stale pick.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        SampleMedia.idle();
        assertTrue(tune.exists());
        assertEquals(0, AudioFileJCActivity.audioFileMultiSelectLists.size());

        moreSheet(1).findViewById(R.id.llDelete).performClick();
        SampleMedia.confirm();
        assertFalse(song.exists());
        assertTrue(tune.exists());
        // With song.mp3 gone, only tune.mp3 and its duration remain in the list.
        assertEquals(Arrays.asList("tune.mp3", "01:35", "More"), SampleMedia.texts(tracks));
    }

    @Test
    public void selectionIsDeletedOrShared() throws Exception {
        // A long press starts selection with row 0, and while it lasts a plain tap on row 1 adds
        // that row, so the action mode title reads 2.
        SampleMedia.longPress(tracks, 0);
        tracks.getLayoutManager().findViewByPosition(1).findViewById(R.id.llMainView).performClick();
        assertEquals("2", AudioFileJCActivity.mActionMode.getTitle().toString());
        list.findViewById(R.id.llShare).performClick();
        assertEquals(2, SampleMedia.shared().size());
        // Sharing has to end selection mode, which shows as the static mActionMode being null.
        assertEquals(null, AudioFileJCActivity.mActionMode);

        // This long press starts a new selection holding only row 0, so only tune.mp3 is deleted.
        SampleMedia.longPress(tracks, 0);
        list.findViewById(R.id.llDelete).performClick();
        SampleMedia.confirm();
        assertFalse(tune.exists());
        assertTrue(song.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tracks.getAdapter().getItemCount());
    }
}
