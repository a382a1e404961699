/*
 * init walks the inflated tree once and keeps the refresh layout, the list and the hint's parts in
 * fields. Every later call works on those fields and does nothing when a part was not found.
 * Lookups are depth-first in child order and return the first match, with the starting view
 * included. When the layout brings no hint, buildEmptyLayout makes one and placeOver stacks it on
 * the refresh layout, or failing that the list, so the hint covers only the list area.
 */
package com.belrefen.common.framework;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.R;
import com.belrefen.common.ui.SwipeRefreshLayout;

/**
 * Drives a list screen made of a SwipeRefreshLayout, the list (id gen_empty_data_container: a
 * ListView, GridView, ExpandableListView or RecyclerView) and an empty hint shown when the list
 * has nothing. The hint is the layout's gen_empty_layout (an icon, a text and the button
 * gen_empty_button) or, when the layout has none, one built here over the list.
 */
public class EmptyViewCtrl {

    private SwipeRefreshLayout refreshLayout;
    private View dataView;
    private View emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    private Button emptyButton;

    /**
     * Finds the parts under root; call it once the view is inflated.
     */
    public void init(View root) {
        // If root itself is a SwipeRefreshLayout it is the match, and then no hint is built
        // because the target would be root.
        refreshLayout = findByType(root, SwipeRefreshLayout.class);
        dataView = root.findViewById(R.id.gen_empty_data_container);
        if (dataView == null) {
            // GridView and ExpandableListView are AbsListViews too, so the first of any of them is
            // taken.
            dataView = findByType(root, AbsListView.class);
        }
        if (dataView == null) {
            dataView = findByType(root, RecyclerView.class);
        }
        emptyLayout = root.findViewById(R.id.gen_empty_layout);
        if (emptyLayout != null) {
            emptyIcon = findByType(emptyLayout, ImageView.class);
            // findText skips Buttons, which are TextViews too, so the button label is never taken
            // for the empty text.
            emptyText = findText(emptyLayout);
            emptyButton = (Button) emptyLayout.findViewById(R.id.gen_empty_button);
        } else {
            View target = refreshLayout != null ? refreshLayout : dataView;
            // The hint is never laid over root itself; with no target, emptyLayout stays null and
            // showEmpty and every hint setter do nothing.
            if (target != null && target != root) {
                emptyLayout = buildEmptyLayout(root.getContext());
                placeOver(target, emptyLayout);
            }
        }
        // The hint starts hidden until a load reports an empty result.
        showEmpty(false);
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public ListView getListView() {
        // The cast throws ClassCastException when the found list is another type, so call only the
        // getter that matches the layout.
        return (ListView) dataView;
    }

    public GridView getGridView() {
        return (GridView) dataView;
    }

    public ExpandableListView getExpandableList() {
        return (ExpandableListView) dataView;
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) dataView;
    }

    public Button getButton() {
        return emptyButton;
    }

    public void showEmpty(boolean empty) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    public EmptyViewCtrl setEmptyText(int resId) {
        if (emptyText != null) {
            emptyText.setText(resId);
        }
        return this;
    }

    public EmptyViewCtrl setEmptyText(String text) {
        if (emptyText != null) {
            emptyText.setText(text);
        }
        return this;
    }

    /**
     * Unlike the setters around it, this returns nothing, so it cannot be chained.
     */
    public void setEmptyContent(int iconRes, String text) {
        if (emptyIcon != null) {
            emptyIcon.setImageResource(iconRes);
            emptyIcon.setVisibility(View.VISIBLE);
        }
        setEmptyText(text);
    }

    /**
     * Type 0 shows the default empty icon; any other type shows the text alone.
     */
    public EmptyViewCtrl setEmptyType(int type) {
        if (emptyIcon != null) {
            if (type == 0) {
                emptyIcon.setImageResource(R.drawable.empty);
                emptyIcon.setVisibility(View.VISIBLE);
            } else {
                emptyIcon.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Makes the whole hint clickable.
     */
    public EmptyViewCtrl setEmptyClickListener(View.OnClickListener listener) {
        if (emptyLayout != null) {
            emptyLayout.setOnClickListener(listener);
        }
        return this;
    }

    public void setEmptyButton(String text, View.OnClickListener listener) {
        if (emptyButton != null) {
            emptyButton.setText(text);
            emptyButton.setOnClickListener(listener);
            // A built hint starts with the button hidden; this call is what makes it show.
            emptyButton.setVisibility(View.VISIBLE);
        }
    }

    private View buildEmptyLayout(Context context) {
        // Sizes are given in dp and multiplied by density: at density 2.0 the text's 12 dp top
        // padding is 24 px and the button's 16 dp margin is 32 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        // Giving the built hint the same id as a layout-supplied one lets later lookups of
        // gen_empty_layout find it.
        layout.setId(R.id.gen_empty_layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        emptyIcon = new ImageView(context);
        emptyIcon.setImageResource(R.drawable.empty);
        layout.addView(emptyIcon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextColor(0xff999999);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emptyText.setPadding(0, (int) (12 * density), 0, 0);
        layout.addView(emptyText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        emptyButton = new Button(context);
        emptyButton.setId(R.id.gen_empty_button);
        emptyButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (16 * density);
        layout.addView(emptyButton, lp);
        return layout;
    }

    /**
     * Lays the hint over target: beside it in a FrameLayout or RelativeLayout parent, otherwise in
     * a FrameLayout that takes target's place.
     */
    private static void placeOver(View target, View hint) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(target);
        // These parents draw later children on top, so adding the hint right after target puts it
        // above target without moving target.
        if (parent instanceof FrameLayout || parent instanceof RelativeLayout) {
            parent.addView(hint, index + 1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        FrameLayout frame = new FrameLayout(target.getContext());
        // target's layout params are taken before removal so the wrapping frame can occupy
        // target's exact slot: a list at index 2 of a vertical LinearLayout with weight 1 leaves a
        // frame at index 2 with weight 1.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeViewAt(index);
        frame.addView(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frame.addView(hint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(frame, index, lp);
    }

    private static <T extends View> T findByType(View view, Class<T> type) {
        // Pre-order search that stops at the first hit; it returns null when nothing under view
        // matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findByType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(View view) {
        if (view instanceof TextView && !(view instanceof Button)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
