/*
 * Binds DownloadItem rows to row views and keeps each lesson row in step with the
 * DownloadManager's live DownloadInfo. getView matches a lesson to its DownloadInfo, stores both
 * in the row's ViewHolder and calls refresh, which draws the state and the size. The row button
 * calls back into onClick, which pauses or resumes through CourseDownloadCtrl and then redraws
 * every row. Every holder ever created stays in holders, so onClick can find the row that
 * currently shows a given DownloadInfo. The SUCCESS case of refresh reports each lesson once
 * through the listener, and the owner reloads the lists in response.
 */
package com.belrefen.db.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.util.DensityUtil;
import com.belrefen.course.R;
import com.belrefen.db.download.CourseDownloadCtrl;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;
import com.lidroid.xutils.exception.DbException;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the download lists (DownLoadListView): groups indented by depth with their expand
 * state, lessons with their download state, progress and a start/pause button (its tag is the
 * lesson's DownloadInfo), and a checkbox in select mode. A lesson of the in-progress list whose
 * download finished is reported to the list once (20).
 */
public class MyDownAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    private final CourseDownloadCtrl ctrl;
    private final UIEventListener listener;
    private final DownloadManager manager;
    private final List<DownloadItem> items = new ArrayList<DownloadItem>();
    /**
     * Holders are kept in creation order. Rows are reused, so a holder's info changes on each
     * bind, and holderOf matches against the current value.
     */
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    /** Lessons whose finished download was reported (20), so each is reported once. */
    private final Set<Long> reported = new HashSet<Long>();
    /**
     * getView reads this for the checkbox and refresh reads it to hide the button; setShowCbox
     * redraws so both take effect.
     */
    private boolean showCbox;

    public MyDownAdapter(Context context, CourseDownloadCtrl ctrl, UIEventListener listener) {
        this.context = context;
        this.ctrl = ctrl;
        this.listener = listener;
        this.manager = DownloadManager.getInstance(context);
    }

    /**
     * Appends without clearing; only replaceAll drops the previous rows.
     */
    public void addAllItem(List<DownloadItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void replaceAll(List<DownloadItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** Whether the rows show checkboxes (select mode). */
    public boolean isShowCbox() {
        return showCbox;
    }

    public void setShowCbox(boolean show) {
        showCbox = show;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DownloadItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the items change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and a holder, which wires the button to this adapter once;
        // a reused row finds its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ke_item_my_down, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            holders.add(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadItem item = getItem(position);
        holder.item = item;
        // The indent grows by 16 dp per level; density 2 and hierarchy 2 give 64 px of left
        // padding.
        int indent = (int) (DensityUtil.density * 16 * item.hierarchy);
        convertView.setPadding(indent, 0, 0, 0);
        holder.title.setText(item.getmTitle());
        holder.check.setVisibility(showCbox ? View.VISIBLE : View.GONE);
        holder.check.setChecked(item.isSelecte);
        // Type 1 is a lesson; every other type is drawn as a group with an expand arrow.
        if (item.type == 1) {
            holder.expand.setVisibility(View.GONE);
            // Looks up the file name first and the id as text second. A null fileName becomes the
            // key "null", which leaves the id lookup to decide.
            DownloadInfo info = manager.getDownloadInfoMap().get(String.valueOf(item.fileName));
            if (info == null) {
                info = manager.getDownloadInfoMap().get(String.valueOf(item.id));
            }
            holder.info = info;
            // onClick reads this tag, so it is set on every bind, null included; otherwise a
            // reused row would act on the previous lesson's download.
            holder.button.setTag(info);
            holder.refresh();
        } else {
            // Cleared so that holderOf never matches a group row to a download.
            holder.info = null;
            // INVISIBLE keeps the arrow's space, so childless groups stay aligned with the others.
            holder.expand.setVisibility(item.hasChild ? View.VISIBLE : View.INVISIBLE);
            holder.expand.setImageResource(item.showChild ? R.drawable.ke_ic_expand
                    : R.drawable.ke_ic_collapse);
            holder.state.setText("");
            // Group rows have no download to start or pause.
            holder.button.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The start/pause button: its tag is the DownloadInfo to pause (while it runs) or to resume
     * (while paused or failed). The list redraws afterwards.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A lesson with no DownloadInfo leaves a null tag, so its click does nothing.
        if (!(tag instanceof DownloadInfo)) {
            return;
        }
        DownloadInfo info = (DownloadInfo) tag;
        switch (info.getState()) {
            case WAITING:
            case STARTED:
            case LOADING:
                try {
                    // A DbException only prints its trace; the redraw below still runs.
                    manager.stopDownload(info);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case CANCELLED:
            case FAILURE:
                // When a row currently shows this download, the callback gets that row's holder
                // through a weak reference, which does not keep the row from being collected.
                DownloadRequestCallBack callBack = new DownloadRequestCallBack();
                ViewHolder holder = holderOf(info);
                if (holder != null) {
                    callBack.setUserTag(new WeakReference<ViewHolder>(holder));
                }
                // When the download record is gone, resume asks the screen to download afresh
                // instead of resuming.
                ctrl.resume(callBack, manager, info);
                break;
            // SUCCESS and any other state leave the download as it is.
            default:
                break;
        }
        // Redraws every row so the buttons show the state just set.
        notifyDataSetChanged();
    }

    /**
     * Compares references in a linear scan; returns null once the row has been rebound to another
     * lesson.
     */
    private ViewHolder holderOf(DownloadInfo info) {
        for (ViewHolder h : holders) {
            if (h.info == info) {
                return h;
            }
        }
        return null;
    }

    /** One row's views and the download it shows. */
    public class ViewHolder {
        final CheckBox check;
        final ImageView expand;
        final TextView title;
        final TextView state;
        final Button button;
        DownloadItem item;
        DownloadInfo info;
        private final DecimalFormat format = new DecimalFormat("0.00");

        ViewHolder(View row) {
            check = (CheckBox) row.findViewById(R.id.ke_cb_check);
            expand = (ImageView) row.findViewById(R.id.iv_expandState);
            title = (TextView) row.findViewById(R.id.tv_title);
            state = (TextView) row.findViewById(R.id.tv_downstate);
            button = (Button) row.findViewById(R.id.btn_download);
            button.setOnClickListener(MyDownAdapter.this);
        }

        /** Shows the download's state, size and button. */
        public void refresh() {
            // Group rows and unbound holders keep whatever they show.
            if (item == null || item.type != 1) {
                return;
            }
            // With no live download, the stored isFinish alone picks the text, and there is
            // nothing to pause or resume.
            if (info == null) {
                state.setText(item.isFinish ? R.string.video_download_success
                        : R.string.video_download_not);
                button.setVisibility(View.GONE);
                return;
            }
            // Converts bytes to megabytes with two decimals; 5242880 of 10485760 bytes shows
            // "5.00M/10.00M".
            String size = format.format((float) info.getProgress() / 1024 / 1024) + "M/"
                    + format.format((float) info.getFileLength() / 1024 / 1024) + "M";
            int text;
            int icon;
            switch (info.getState()) {
                case WAITING:
                    text = R.string.download_wating;
                    icon = R.drawable.ke_ic_download_waiting;
                    break;
                case STARTED:
                    text = R.string.download_start;
                    icon = R.drawable.ke_ic_download_pause;
                    break;
                case LOADING:
                    text = R.string.download_doing;
                    icon = R.drawable.ke_ic_download_pause;
                    break;
                case SUCCESS:
                    text = R.string.video_download_success;
                    icon = R.drawable.ke_download_finish;
                    // A finished download shows only its total size.
                    size = format.format((float) info.getFileLength() / 1024 / 1024) + "M";
                    // reported.add returns false for an id already reported, so the redraws that
                    // follow do not repeat the event. A lesson with isFinish set is already in the
                    // finished list and is not reported.
                    if (!item.isFinish && listener != null && reported.add(item.id)) {
                        // Posted so that the listener, which reloads the lists, runs after the
                        // current bind rather than inside getView.
                        button.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.update((short) 20);
                            }
                        });
                    }
                    break;
                case FAILURE:
                    text = R.string.download_fail;
                    icon = R.drawable.ke_ic_download_wrong;
                    break;
                // CANCELLED lands here and shows as paused, which matches onClick resuming it.
                default:
                    text = R.string.download_pause;
                    icon = R.drawable.ke_ic_download_downloading;
                    break;
            }
            state.setText(context.getString(text) + " " + size);
            button.setBackgroundResource(icon);
            // The button hides in select mode and for lessons already marked finished.
            button.setVisibility(showCbox || item.isFinish ? View.GONE : View.VISIBLE);
        }
    }
}
