/*
 * Builds the course player's overlay from ke_control_panel and fills its list from
 * PlaylistManager's shared playlist, which holds the same list and current index the player reads.
 * bind must run first, because every other method uses the views it finds. setItem and refresh
 * re-sync the list after the current item changes. Clicks reach the player only through the
 * UIEventListener: short 7 from the download button, and 899 after a new playlist position is
 * chosen.
 */
package com.belrefen.course;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.media.MediaItem;
import com.belrefen.media.PlaylistManager;
import com.belrefen.util.ui.gesture.UIEventListener;

/**
 * The full-screen course player's panel, laid over the video: it puts the current lesson's title
 * in the player's info bar and adds a download button (event 7 to the player) and a catalogue
 * button that opens the playlist. Tapping a lesson in the playlist makes it the current item and
 * asks the player to play it (event 899).
 */
public class ControlPanel implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView titleView;
    private ImageView catalogButton;
    private View downloadButton;
    private ListView listView;
    private GenericListAdapter<MediaItem> adapter;
    private UIEventListener uiListener;

    /** Adds the panel over the player's views; parent is the player's root view (media_player). */
    public void bind(View parent) {
        // The panel is inflated against parent with attachToRoot false and then added by hand, so
        // it takes parent's layout params. parent must be a ViewGroup or the cast throws.
        View panel = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ke_control_panel, (ViewGroup) parent, false);
        ((ViewGroup) parent).addView(panel);
        // The title view is looked up from parent rather than from the panel, because it belongs
        // to the player's own layout.
        titleView = (TextView) parent.findViewById(R.id.tv_video_name);
        catalogButton = (ImageView) panel.findViewById(R.id.ke_panel_catalog);
        catalogButton.setOnClickListener(this);
        downloadButton = panel.findViewById(R.id.ke_panel_download);
        downloadButton.setOnClickListener(this);
        listView = (ListView) panel.findViewById(R.id.ke_panel_list);
        // The adapter gets the manager's playlist at bind time, and refresh hands the list over
        // again so later changes are redrawn.
        adapter = new GenericListAdapter<MediaItem>(PlaylistManager.getInstance().playlist,
                R.layout.ke_item_video_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setUiListener(UIEventListener uiListener) {
        this.uiListener = uiListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The current item: only a lesson played from the network can be downloaded from here.
     */
    public void setItem(MediaItem item) {
        // Only a path starting with "http" counts as remote, which includes paths starting
        // "https". A null path or a local file path such as "/sdcard/a.mp4" hides the button.
        boolean remote = item.path != null && item.path.startsWith("http");
        downloadButton.setVisibility(remote ? View.VISIBLE : View.GONE);
        refresh();
    }

    /** Redraws the playlist after the current item changed. */
    public void refresh() {
        adapter.replaceAll(PlaylistManager.getInstance().playlist);
        // Scrolls the list so the current lesson is in view.
        listView.setSelection(PlaylistManager.getInstance().getCurrentIndex());
    }

    /** Opens or closes the playlist. */
    public void setVisible(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        catalogButton.setImageResource(visible ? R.drawable.ke_ic_expand : R.drawable.ke_ic_collapse);
    }

    /** Closes the playlist, as when the player's bars are toggled. */
    public void hide() {
        setVisible(false);
    }

    @Override
    public void onClick(View v) {
        if (v == catalogButton) {
            // The toggle reads the list's own visibility, so the panel keeps no separate open
            // flag.
            setVisible(listView.getVisibility() != View.VISIBLE);
        } else if (v == downloadButton && uiListener != null) {
            // Without a listener the click is ignored.
            uiListener.update((short) 7);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the lesson already current does nothing, so the list stays open and playback is
        // not restarted.
        if (position == PlaylistManager.getInstance().getCurrentIndex()) {
            return;
        }
        // The index is stored before the player is told, so the player finds the new current item
        // when it handles 899.
        PlaylistManager.getInstance().setCurrentIndex(position);
        hide();
        if (uiListener != null) {
            uiListener.update((short) 899);
        }
    }
}
