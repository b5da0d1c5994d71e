/*
 * Robolectric tests of the Video section and the folder screen it opens. Before each test, five
 * videos go into Movies, Clips and Movies/Old, and the first folder is tapped to build
 * VideoFileListActivity from the intent that tap started. The tests read the lists through their
 * visible texts and check the app's static state, the files on disk and the intents the app
 * starts.
 */
package com.player.mr;

import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.player.mr.adapter.VideoFileListAdapter;
import com.player.mr.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    File holiday, party;
    MainActivity main;
    RecyclerView folders;
    VideoFileListActivity list;
    RecyclerView videos;

    /**
     * Opens the Video section and the Movies folder from it.
     */
    @Before
    public void openFolder() throws Exception {
        SampleMedia.setUp();
        // videoselect is static, so it is reset here to drop entries an earlier test left.
        VideoFileListActivity.videoselect = new ArrayList<>();
        holiday = SampleMedia.video("Movies", "holiday.mp4", 125000);
        party = SampleMedia.video("Movies", "party.mp4", 3725000);
        // 999 ms, one short of a second, keeps blink out of Movies' count of 2.
        SampleMedia.video("Movies", "blink.mp4", 999);
        SampleMedia.video("Clips", "cat.mp4", 61000);
        // A nested folder is listed as its own entry, Old, and is not counted in Movies.
        SampleMedia.video("Movies/Old", "archive.mp4", 30000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_video);
        SampleMedia.idle();
        folders = main.findViewById(R.id.rv_audio_folder_list);
        // Position 0 holds Movies, as the first test's folder list shows.
        SampleMedia.tap(folders, 0);
        assertEquals("video", Constants.openActivityName);
        list = SampleMedia.next(VideoFileListActivity.class);
        videos = list.findViewById(R.id.rv_video_file_list);
    }

    @Test
    public void foldersCountClipsOfOneSecondOrMoreAndListThem() throws Exception {
        // Pairs of folder name and count of videos of one second or more.
        assertEquals(Arrays.asList("Movies", "2", "Clips", "1", "Old", "1"), SampleMedia.texts(folders));
        SampleMedia.rebuildSection(main);
        assertEquals(Arrays.asList("Movies", "2", "Clips", "1", "Old", "1"), SampleMedia.texts(main.findViewById(R.id.rv_audio_folder_list)));
        assertEquals("Movies", ((android.widget.TextView) list.findViewById(R.id.txt_title_video)).getText().toString());
        // Each row gives title, duration, size and More: 3725000 ms is 1 h 2 min 5 s, shown as
        // 1:02:05; 125000 ms is 2 min 5 s, shown as 02:05 without hours; 2048 bytes round to 0MB.
        assertEquals(Arrays.asList("party", "1:02:05", "0MB", "More", "holiday", "02:05", "0MB", "More"), SampleMedia.texts(videos));

        try (RandomAccessFile file = new RandomAccessFile(party, "rw")) {
            // Grows the file to 1050 × 1024 × 1024 bytes, 1050 MB, without writing data; the
            // expected label is those 1050 MB over 1000, to three decimals.
            file.setLength(1050L * 1024 * 1024);
        }
        // The media row's _size is unchanged, so the new label shows that rebinding reads the size
        // from the file itself.
        videos.getAdapter().notifyDataSetChanged();
        SampleMedia.idle();
        assertEquals("1.050GB", SampleMedia.texts(videos).get(2));
    }

    @Test
    public void searchFiltersByTitleAndBlankShowsAll() throws Exception {
        list.findViewById(R.id.img_search_video).performClick();
        EditText search = list.findViewById(R.id.ed_image_search_video);
        // Upper-case HOL still finds holiday, so the filter ignores case, and videoselect keeps
        // only the matches.
        search.setText("HOL");
        assertEquals(Arrays.asList(holiday.getPath()), Arrays.asList(VideoFileListActivity.videoselect.get(0).getData()));
        assertEquals(1, videos.getAdapter().getItemCount());
        search.setText("");
        assertEquals(2, videos.getAdapter().getItemCount());

        // A video deleted from the results stays gone once the search is blanked.
        search.setText("HOL");
        SampleMedia.longPress(videos, 0);
        list.findViewById(R.id.llDelete).performClick();
        SampleMedia.confirm();
        assertFalse(holiday.exists());
        search.setText("");
        // Blanking the search leaves party alone, so the delete made under the filter also reached
        // the full list.
        assertEquals(1, videos.getAdapter().getItemCount());
    }

    @Test
    public void selectionIsDeletedOrShared() throws Exception {
        SampleMedia.longPress(videos, 0);
        // With a selection started by the long press, a click adds the other row and the title
        // counts 2.
        videos.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("2", VideoFileListActivity.mActionMode.getTitle().toString());
        list.findViewById(R.id.llShare).performClick();
        assertEquals(2, SampleMedia.shared().size());

        // This selection holds only holiday, at position 1, as the checks after confirm show.
        SampleMedia.longPress(videos, 1);
        list.findViewById(R.id.llDelete).performClick();
        SampleMedia.confirm();
        assertFalse(holiday.exists());
        assertTrue(party.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, videos.getAdapter().getItemCount());
    }

    @Test
    public void tapPlaysTheVideo() throws Exception {
        // A plain click, with no selection active, opens the player, whose title drops the .mp4.
        videos.getLayoutManager().findViewByPosition(1).performClick();
        MRVideoPlayerActivity player = SampleMedia.next(MRVideoPlayerActivity.class);
        assertEquals("holiday", player.getTitle().toString());
        VideoView videoView = player.findViewById(R.id.video_view);
        assertEquals(holiday.getPath(), shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
    }

    /**
     * Idling lets the sheet's fragment make its view, which is read through the adapter's static
     * field.
     */
    private View moreSheet(int position) throws Exception {
        videos.getLayoutManager().findViewByPosition(position).findViewById(R.id.llMore).performClick();
        SampleMedia.idle();
        return VideoFileListAdapter.bottomSheetFragment.getView();
    }

    @Test
    public void moreRenamesTheFileOnDisk() throws Exception {
        moreSheet(1).findViewById(R.id.llRename).performClick();
        SampleMedia.idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.et_file_name);
        assertEquals("holiday", name.getText().toString());
        // The file takes this name in its own folder, not in the working directory.
        name.setText("trip.mp4");
        dialog.findViewById(R.id.buttonOk).performClick();
        File renamed = new File(holiday.getParent(), "trip.mp4");
        assertTrue(renamed.exists());
        assertFalse(holiday.exists());
        assertFalse(new File("trip.mp4").exists());
        assertEquals(renamed.getPath(), VideoFileListActivity.videoselect.get(1).getData());

        // A rename that fails, here because the file went away, leaves the entry as it was.
        party.delete();
        moreSheet(0).findViewById(R.id.llRename).performClick();
        SampleMedia.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_file_name)).setText("show.mp4");
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals(party.getPath(), VideoFileListActivity.videoselect.get(0).getData());
    }

    @Test
    public void moreDeletesAndShares() throws Exception {
        moreSheet(0).findViewById(R.id.llShare).performClick();
        // A FileProvider Uri: the app's provider authority, external_files for the storage root,
        // then the path below it.
        assertEquals(Arrays.asList(Uri.parse("content://com.player.mr.provider/external_files/Movies/party.mp4")), SampleMedia.shared());

        moreSheet(0).findViewById(R.id.llDelete).performClick();
        SampleMedia.confirm();
        assertFalse(party.exists());
        assertEquals(1, videos.getAdapter().getItemCount());
    }
}
