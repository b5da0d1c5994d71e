/*
 * Robolectric tests for an image album. Setup seeds images with set timestamps and colours, grants
 * storage access, starts MainActivity and opens the Camera album from the album grid, as a tap on
 * its cell does. The tests check the album's title, its three-column grid and newest-first order,
 * the search box, selection with share and delete, and the full-screen preview with its More
 * sheet. Expected order is checked against the static AlbumImageActivity.imageList and
 * AlbumImagePreviewActivity.imageList.
 */
package com.player.mr;

import android.Manifest;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    File oldest, middle, newest;
    AlbumImageActivity album;
    RecyclerView grid;

    /**
     * Opens the Camera album from the Image section, as a tap on its cell does.
     */
    @Before
    public void openAlbum() throws Exception {
        SampleMedia.setUp();
        oldest = SampleMedia.image("Camera", "IMG_001.png", 1700000000L, Color.RED);
        middle = SampleMedia.image("Camera", "IMG_002.png", 1700000500L, Color.GREEN);
        newest = SampleMedia.image("Camera", "Beach.png", 1700000900L, Color.BLUE);
        SampleMedia.image("Screenshots", "Shot_1.png", 1710000000L, Color.CYAN);
        // Granting storage before the activity starts lets the albums load at once instead of
        // waiting on the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SampleMedia.idle();
        GridView albums = main.findViewById(R.id.galleryGridView);
        // Albums are shown newest first: Screenshots, with 1710000000, is cell 0, so Camera is
        // cell 1.
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        album = SampleMedia.next(AlbumImageActivity.class);
        grid = album.findViewById(R.id.rv_image_file_list);
    }

    /**
     * Takes the count from the adapter but the paths from the static imageList, so it gives what
     * is shown only while the adapter shows that list in its order.
     */
    private List<String> shownPaths() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            paths.add(AlbumImageActivity.imageList.get(i).get("path"));
        }
        return paths;
    }

    @Test
    public void albumShowsItsImagesNewestFirstInThreeColumns() {
        assertEquals("Camera", ((android.widget.TextView) album.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Newest first by timestamp: Beach.png at 1700000900, then IMG_002.png at 1700000500, then
        // IMG_001.png at 1700000000.
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), oldest.getPath()), shownPaths());
    }

    @Test
    public void searchFiltersByNameWithoutExtensionAndBlankShowsAll() throws Exception {
        // Sunset has no extension and the oldest timestamp, so after onResume loads the album
        // again it comes last.
        File sunset = SampleMedia.image("Camera", "Sunset", 1690000000L, Color.YELLOW);
        album.onResume();
        SampleMedia.idle();
        View searchIcon = album.findViewById(R.id.img_search);
        EditText search = album.findViewById(R.id.ed_image_search);
        searchIcon.performClick();
        assertEquals(View.VISIBLE, search.getVisibility());

        // "img_00" matches IMG_001 and IMG_002 regardless of case and keeps their newest-first
        // order.
        search.setText("img_00");
        assertEquals(Arrays.asList(middle.getPath(), oldest.getPath()), shownPaths());
        // Nothing matches "png", since the extension is removed before the name is matched.
        search.setText("png");
        assertEquals(0, grid.getAdapter().getItemCount());
        search.setText("sun");
        assertEquals(Arrays.asList(sunset.getPath()), shownPaths());
        // Text made only of spaces counts as empty and shows all four images.
        search.setText("   ");
        assertEquals(4, grid.getAdapter().getItemCount());

        // An image deleted from the results stays gone once the search closes.
        search.setText("img_00");
        // Row 0 of the filtered results is IMG_002.png, so selecting and deleting it removes the
        // middle image.
        SampleMedia.longPress(grid, 0);
        album.findViewById(R.id.llDelete).performClick();
        SampleMedia.confirm();
        assertFalse(middle.exists());
        searchIcon.performClick();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(Arrays.asList(newest.getPath(), oldest.getPath(), sunset.getPath()), shownPaths());
    }

    @Test
    public void selectionIsDeletedOrShared() throws Exception {
        SampleMedia.longPress(grid, 0);
        // While selection mode is on, a tap on cell 2 adds it to the selection instead of opening
        // the preview, and the action sheet is expanded.
        grid.getLayoutManager().findViewByPosition(2).findViewById(R.id.card_view).performClick();
        assertEquals("2", AlbumImageActivity.mActionMode.getTitle().toString());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, AlbumImageActivity.sheetBehavior.getState());

        album.findViewById(R.id.llShare).performClick();
        List<Uri> shared = SampleMedia.shared();
        assertEquals(2, shared.size());
        // The first shared Uri is the one for cell 0, Beach.png.
        assertEquals("content://com.player.mr.provider/external_files/Camera/Beach.png", shared.get(0).toString());
        assertEquals(null, AlbumImageActivity.mActionMode);

        // The share ended selection, so this long press starts a new one and the second long press
        // adds cell 1.
        SampleMedia.longPress(grid, 0);
        SampleMedia.longPress(grid, 1);
        album.findViewById(R.id.llDelete).performClick();
        SampleMedia.confirm();
        assertFalse(newest.exists());
        assertFalse(middle.exists());
        assertTrue(oldest.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(oldest.getPath()), shownPaths());

        // Only IMG_001.png is left, so the preview opened from cell 0 has to land on that image,
        // which shows it reads the list after the delete.
        AlbumImagePreviewActivity preview = preview(0);
        int page = ((android.support.v4.view.ViewPager) preview.findViewById(R.id.view_pager)).getCurrentItem();
        assertEquals(oldest.getPath(), AlbumImagePreviewActivity.imageList.get(page).get("path"));
    }

    /**
     * Taps a cell outside selection mode, takes the preview that opens and opens its More sheet.
     */
    private AlbumImagePreviewActivity preview(int position) throws Exception {
        grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.card_view).performClick();
        AlbumImagePreviewActivity preview = SampleMedia.next(AlbumImagePreviewActivity.class);
        preview.findViewById(R.id.imgMore).performClick();
        SampleMedia.idle();
        return preview;
    }

    @Test
    public void previewOpensAtTheTappedImageAndRenamesIt() throws Exception {
        AlbumImagePreviewActivity preview = preview(1);
        // The preview pager opens on the tapped index.
        assertEquals(1, ((android.support.v4.view.ViewPager) preview.findViewById(R.id.view_pager)).getCurrentItem());
        View sheet = AlbumImagePreviewActivity.bottomSheetFragment.getView();
        assertEquals("IMG_002.png", ((android.widget.TextView) sheet.findViewById(R.id.txtFileName)).getText().toString());

        sheet.findViewById(R.id.llRename).performClick();
        SampleMedia.idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.et_file_name);
        // The rename box shows the name without .png.
        assertEquals("IMG_002", name.getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        // Saving the name unchanged only shows a toast and leaves the file as it was.
        assertEquals("The orignal file name is not modified.", ShadowToast.getTextOfLatestToast());
        assertTrue(middle.exists());

        name.setText("Sunset");
        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(middle.exists());
        assertTrue(new File(middle.getParent(), "Sunset.png").exists());
        // The renamed path has to show up at the same index of the album's list as well.
        assertEquals(new File(middle.getParent(), "Sunset.png").getPath(), AlbumImageActivity.imageList.get(1).get("path"));
    }

    @Test
    public void previewDeletesAndSharesTheImageShown() throws Exception {
        preview(0);
        AlbumImagePreviewActivity.bottomSheetFragment.getView().findViewById(R.id.llShare).performClick();
        assertEquals(Arrays.asList(Uri.parse("content://com.player.mr.provider/external_files/Camera/Beach.png")), SampleMedia.shared());

        // A second preview is opened on cell 0 so the delete acts on a fresh sheet; after it the
        // preview's list holds the 2 images left.
        AlbumImagePreviewActivity preview = preview(0);
        AlbumImagePreviewActivity.bottomSheetFragment.getView().findViewById(R.id.llDelete).performClick();
        SampleMedia.confirm();
        assertFalse(newest.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(2, AlbumImagePreviewActivity.imageList.size());
    }
}
