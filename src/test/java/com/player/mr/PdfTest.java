/*
 * Robolectric tests for the PDF section. Each run seeds PDF files in two folders, starts
 * MainActivity, switches to the PDF tab, taps the first folder and keeps the PdfFileListActivity
 * that opens. The tests check the folder counts and the file list, the intent that opens the
 * viewer and how the viewer handles a file it cannot open, the per-file More sheet with rename,
 * share and delete, and selection with share and delete. Static state on PdfFileListActivity and
 * PdfFileListAdapter is read directly.
 */
package com.player.mr;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.player.mr.adapter.PdfFileListAdapter;
import com.player.mr.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfTest {

    File report, invoice;
    MainActivity main;
    RecyclerView folders;
    PdfFileListActivity list;
    RecyclerView pdfs;

    /**
     * Opens the PDF section and the Documents folder from it.
     */
    @Before
    public void openFolder() throws Exception {
        SampleMedia.setUp();
        report = SampleMedia.pdf("Documents", "report.pdf");
        invoice = SampleMedia.pdf("Documents", "invoice.pdf");
        // Download holds a single file, so the folder list can show two folders with different
        // counts.
        SampleMedia.pdf("Download", "manual.pdf");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_pdf);
        SampleMedia.idle();
        folders = main.findViewById(R.id.rv_pdf_folder_list);
        SampleMedia.tap(folders, 0);
        // The folder tap has to set the shared list kind to "pdf" before the list screen opens.
        assertEquals("pdf", Constants.openActivityName);
        list = SampleMedia.next(PdfFileListActivity.class);
        pdfs = list.findViewById(R.id.rv_pdf_file_list);
    }

    @Test
    public void foldersCountPdfsAndListThem() throws Exception {
        // Documents is row 0 with 2 files and Download row 1 with 1.
        assertEquals(Arrays.asList("Documents", "2", "Download", "1"), SampleMedia.texts(folders));
        // The folder list must come out the same after the section is built again, with no doubled
        // folders or counts.
        SampleMedia.rebuildSection(main);
        assertEquals(Arrays.asList("Documents", "2", "Download", "1"), SampleMedia.texts(main.findViewById(R.id.rv_pdf_folder_list)));
        assertEquals("Documents", list.getTitle().toString());
        // Row 0 is report.pdf and row 1 is invoice.pdf; the rest of the tests rely on these
        // indices.
        assertEquals(Arrays.asList("report.pdf", "More", "invoice.pdf", "More"), SampleMedia.texts(pdfs));
    }

    @Test
    public void tapOpensTheViewerOnThatFile() throws Exception {
        // Tapping row 1 starts PdfFileViewActivity with the file's path and its name as extras.
        pdfs.getLayoutManager().findViewByPosition(1).findViewById(R.id.llContentView).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PdfFileViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(invoice.getPath(), intent.getStringExtra("filePath"));
        assertEquals("invoice.pdf", intent.getStringExtra("fileName"));
        // Robolectric can't run PdfRenderer on this SDK, so the viewer is followed as far as a file
        // it can't open: it says so and closes.
        intent.putExtra("filePath", new File(invoice.getParent(), "missing.pdf").getPath());
        PdfFileViewActivity viewer = Robolectric.buildActivity(PdfFileViewActivity.class, intent).setup().get();
        // The viewer takes its title from the fileName extra, so it still reads invoice.pdf though
        // the path now names missing.pdf.
        assertEquals("invoice.pdf", viewer.getTitle().toString());
        assertEquals("Cannot open the PDF", ShadowToast.getTextOfLatestToast());
        // A file that cannot be opened makes the viewer show a toast and finish.
        assertTrue(viewer.isFinishing());
    }

    /**
     * Opens the row's More sheet and returns the view of the static bottomSheetFragment; idling
     * first lets the fragment be shown so that its view exists.
     */
    private View moreSheet(int position) throws Exception {
        pdfs.getLayoutManager().findViewByPosition(position).findViewById(R.id.llMore).performClick();
        SampleMedia.idle();
        return PdfFileListAdapter.bottomSheetFragment.getView();
    }

    @Test
    public void moreRenamesKeepingPdfDeletesAndShares() throws Exception {
        moreSheet(0).findViewById(R.id.llRename).performClick();
        SampleMedia.idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.et_file_name);
        // The rename box shows the name without .pdf, and the extension is put back on save, so
        // "summary" becomes summary.pdf.
        assertEquals("report", name.getText().toString());
        name.setText("summary");
        dialog.findViewById(R.id.buttonOk).performClick();
        SampleMedia.idle();
        File renamed = new File(report.getParent(), "summary.pdf");
        assertTrue(renamed.exists());
        assertFalse(report.exists());
        // The renamed file keeps its row 0 place.
        assertEquals(Arrays.asList("summary.pdf", "More", "invoice.pdf", "More"), SampleMedia.texts(pdfs));

        moreSheet(0).findViewById(R.id.llShare).performClick();
        // The share Uri goes through the com.player.mr.provider FileProvider with the
        // external_files root and must follow the new name.
        assertEquals(Arrays.asList(Uri.parse("content://com.player.mr.provider/external_files/Documents/summary.pdf")), SampleMedia.shared());

        // Deleting row 1 removes invoice.pdf and leaves only summary.pdf listed.
        moreSheet(1).findViewById(R.id.llDelete).performClick();
        SampleMedia.confirm();
        assertFalse(invoice.exists());
        assertEquals(Arrays.asList("summary.pdf", "More"), SampleMedia.texts(pdfs));
    }

    @Test
    public void selectionIsDeletedOrShared() throws Exception {
        // A long press starts selection with row 0 and a tap on row 1 adds it, so the title reads
        // 2 and both files are shared.
        SampleMedia.longPress(pdfs, 0);
        pdfs.getLayoutManager().findViewByPosition(1).findViewById(R.id.llContentView).performClick();
        assertEquals("2", PdfFileListActivity.mActionMode.getTitle().toString());
        list.findViewById(R.id.llShare).performClick();
        assertEquals(2, SampleMedia.shared().size());

        // Only invoice.pdf is deleted, so the earlier pick of both rows does not carry over into
        // this selection.
        SampleMedia.longPress(pdfs, 1);
        list.findViewById(R.id.llDelete).performClick();
        SampleMedia.confirm();
        assertFalse(invoice.exists());
        assertTrue(report.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pdfs.getAdapter().getItemCount());
    }
}
