/*
 * Downloads the current chapter's handout PDF and opens it in PDFReaderActivity once the download
 * is done. onInit reads the chapter from TikuSession and closes at once if it has no handout.
 * Otherwise it starts a FileDownloader that writes to handout/pdf/<icid>.pdf, with
 * DownloadListener2 driving a 0–100 progress bar. Back and the stop button both just finish the
 * screen, and onClose then cancels an unfinished download and deletes its partial file.
 */
package com.belrefen.tiku.exam;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.media.pdf.PDFReaderActivity;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.util.http.DownloadTask;
import com.belrefen.util.http.FileDownloader;
import com.belrefen.util.ui.view.RoundRectButton;

import java.io.File;

public class ChapterDocDownloadFragment extends BaseFragment implements View.OnClickListener {

    private Chapter chapter;
    private Chapter.Handout handout;

    private TextView headerTitle;
    private TextView titleText;
    private TextView sizeText;
    private ProgressBar progressBar;
    private RoundRectButton stopButton;

    private FileDownloader downloader;
    /**
     * Target file, kept so onClose can delete a partial download and onComplete can pass its path
     * to the reader.
     */
    private File handoutFile;

    @Override
    protected int getBody() {
        return R.layout.tk_chapter_doc_download;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gen_btn_topleft || id == R.id.tk_download_stop_btn) {
            finish();
        }
    }

    @Override
    public void onClose() {
        // Only an unfinished download is cancelled and its file removed; a completed file is kept.
        if (downloader != null && !downloader.isDone()) {
            downloader.cancel();
            if (handoutFile != null && handoutFile.exists()) {
                handoutFile.delete();
            }
        }
    }

    @Override
    public void onInit() {
        root.findViewById(R.id.ll_chapter_doc_download_title_bg).setPadding(0, getStatusBarHeight(), 0, 0);
        chapter = TikuSession.getInstance().chapter;
        if (chapter == null || chapter.getHandout() == null) {
            finish();
            return;
        }
        handout = chapter.getHandout();
        headerTitle = (TextView) root.findViewById(R.id.title_text);
        titleText = (TextView) root.findViewById(R.id.tk_download_title_text);
        sizeText = (TextView) root.findViewById(R.id.tk_download_size_text);
        progressBar = (ProgressBar) root.findViewById(R.id.tk_download_progress);
        progressBar.setMax(100);
        stopButton = (RoundRectButton) root.findViewById(R.id.tk_download_stop_btn);
        stopButton.setColors(0xFFFFB457, 0xFFFCAF50, 0xFFFFB457);
        stopButton.setOnClickListener(this);
        root.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);

        headerTitle.setText(chapter.getTitle());
        titleText.setText(chapter.getTitle());
        sizeText.setText(AppDirUtil.formatSize(handout.getSize()));
        // The file is named by the chapter's icid, so each chapter maps to one fixed path in the
        // handout/pdf directory.
        handoutFile = new File(AppDirUtil.getDir(mActivity, "handout/pdf"),
                chapter.getIcid() + ".pdf");
        downloader = new FileDownloader(handout.getUrl(), handoutFile);
        downloader.setListener(new DownloadListener2());
        downloader.start();
    }

    class DownloadListener2 implements DownloadTask.Listener {

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long current, long total) {
            // Skipped when total is 0 or negative, which avoids dividing by zero. The product is
            // computed in long before the cast; for example, 512 of 2048 bytes gives 25.
            if (total > 0) {
                progressBar.setProgress((int) (current * 100 / total));
            }
        }

        @Override
        public void onComplete() {
            // The reader opens only while the fragment is attached to an activity; without one the
            // screen stays open and the downloaded file is kept.
            if (mActivity != null) {
                PDFReaderActivity.open(mActivity, handoutFile.getAbsolutePath(), handout.getTitle());
                finish();
            }
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onCancel() {
        }
    }
}
