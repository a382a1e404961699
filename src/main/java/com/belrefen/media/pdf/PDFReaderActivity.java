/*
 * open passes the file path and title as extras. onCreate shows the title, opens the file with
 * PdfRenderer and only then sets the list's adapter. The list therefore stays empty when there is
 * no path, when the platform is older than Lollipop, or when the file cannot be opened. The
 * adapter draws each page on demand at the list's width into a small cache. onRelease closes the
 * renderer, then the file descriptor, and drops the cache.
 */
package com.belrefen.media.pdf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.media.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded PDF (a chapter's handout) page by page, each page rendered to the screen's
 * width with the platform's PdfRenderer, under a title bar with the handout's title.
 */
public class PDFReaderActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_TITLE = "title";

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    /**
     * The default sizeOf counts entries, not bytes, so at most 6 rendered pages are kept. They are
     * keyed by page index alone, so a cached page keeps the width it was drawn at.
     */
    private final LruCache<Integer, Bitmap> pages = new LruCache<Integer, Bitmap>(6);

    public static void open(Activity activity, String path, String title) {
        Intent intent = new Intent(activity, PDFReaderActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_ac_pdf_reader);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_video_name)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (path == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            openRenderer(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ((ListView) findViewById(R.id.media_lv_pages)).setAdapter(new PageAdapter());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openRenderer(File file) throws IOException {
        // The descriptor stays open for as long as the renderer, which reads the file through it.
        descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        renderer = new PdfRenderer(descriptor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Bitmap page(int index, int width) {
        Bitmap bitmap = pages.get(index);
        if (bitmap != null) {
            return bitmap;
        }
        // PdfRenderer allows only one open page at a time, so each page is closed right after
        // drawing, before the next openPage.
        PdfRenderer.Page page = renderer.openPage(index);
        // Keeps the page's aspect ratio: a width of 1080 with a 612 by 792 page gives 1080*792/612
        // = 1397 by integer division. The max calls guard a zero page width and a zero height.
        int height = width * page.getHeight() / Math.max(1, page.getWidth());
        bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
        // PdfRenderer draws onto the bitmap as it is, so it is filled white first; otherwise
        // unpainted areas would stay transparent.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        pages.put(index, bitmap);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_title_back) {
            finish();
        }
    }

    @Override
    protected void onRelease() {
        // The renderer is closed only where it could have been created, and before the descriptor
        // it reads from.
        if (renderer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            renderer.close();
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                // already closed
            }
        }
        pages.evictAll();
    }

    /** One row per page. */
    private class PageAdapter extends BaseAdapter {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public int getCount() {
            // renderer is set whenever this adapter exists, because onCreate sets the adapter only
            // after openRenderer succeeds.
            return renderer.getPageCount();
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
            // Rows are recycled ImageViews; only a newly made one needs its bounds and layout set.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(PDFReaderActivity.this);
                image.setAdjustViewBounds(true);
                image.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Before the list is laid out its width is 0, so the screen width is used instead.
            int width = parent.getWidth() > 0 ? parent.getWidth()
                    : getResources().getDisplayMetrics().widthPixels;
            image.setImageBitmap(page(position, width));
            return image;
        }
    }
}
