/*
 * Opens the PDF read-only through a PdfRenderer that lives as long as the activity, and renders a
 * page to a bitmap only when the list asks for its row. A failure to open ends the activity before
 * the adapter is set, and onDestroy closes the renderer and then the descriptor.
 */
package com.player.mr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Shows the pages of the PDF at the "filePath" extra, one under the other, titled with
 * "fileName".
 */
public class PdfFileViewActivity extends AppCompatActivity {

    ParcelFileDescriptor fileDescriptor;
    PdfRenderer pdfRenderer;
    ListView lvPdfPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        setTitle(getIntent().getStringExtra("fileName"));
        lvPdfPages = findViewById(R.id.lv_pdf_pages);

        try {
            // PdfRenderer needs a seekable descriptor, which opening a File provides.
            fileDescriptor = ParcelFileDescriptor.open(new File(getIntent().getStringExtra("filePath")), ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
        } catch (IOException e) {
            Log.e("PdfFileViewActivity", "Cannot open the PDF", e);
            Toast.makeText(getApplicationContext(), "Cannot open the PDF", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps the adapter, which would use the null renderer, from being set.
            return;
        }

        lvPdfPages.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pdfRenderer.getPageCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reused rows are ImageViews created here, so the cast holds.
                ImageView imageView = convertView == null ? new ImageView(PdfFileViewActivity.this) : (ImageView) convertView;
                imageView.setAdjustViewBounds(true);
                // Each page is drawn at the list's width, keeping its own proportions.
                int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
                PdfRenderer.Page page = pdfRenderer.openPage(position);
                // Height scales with the page: a 612 by 792 page at width 1080 gives 1080 * 792 /
                // 612 = 1397 after integer division.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // Rendering draws only the page content, so the bitmap is filled white first and
                // transparent areas show as paper.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so the page is closed before
                // the next row asks for one.
                page.close();
                imageView.setImageBitmap(bitmap);
                return imageView;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If opening failed, the renderer is null while the descriptor may be open or null,
            // hence the separate checks; the renderer is closed before its descriptor.
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (IOException e) {
            Log.e("PdfFileViewActivity", "Cannot close the PDF", e);
        }
    }
}
