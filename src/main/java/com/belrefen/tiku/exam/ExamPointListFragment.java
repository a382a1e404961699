/*
 * Shows one tab of test points, chosen by the "index" argument: 0 for chapter points, 1 for known
 * points and 2 for unknown points, each copied from the matching TikuSession list. In onInit the
 * fragment subscribes to CountCode and IndexCode on the Rx bus. A CountCode reloads the list, an
 * IndexCode only redraws it, and both update the empty-state view. update handles action 256 by
 * writing the chosen chapter and section positions into TikuSession and forwarding UI event 256,
 * while the empty view's button raises UI event 257.
 */
package com.belrefen.tiku.exam;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.cache.id.CountCode;
import com.belrefen.cache.id.IndexCode;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TestPointAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;
import java.util.List;

public class ExamPointListFragment extends BaseFragment implements View.OnClickListener, UIEventListener {
    private LinearLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyButton;
    private RecyclerView recyclerView;

    private TestPointAdapter adapter;
    /**
     * Tab number taken from the arguments; any value other than 0, 1 or 2 leaves points empty.
     */
    private int tabIndex;

    /**
     * A single list instance is handed to the adapter. refreshPoints clears and refills it in
     * place, so the adapter sees the new contents after notifyDataSetChanged.
     */
    private List<TestPoint> points = new ArrayList<>();

    @Override
    protected int getBody() {
        return R.layout.tk_exam_point_list_layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_empty_btn) {
            sendUIEvent((short) 257);
        }
    }


    @Override
    public void onInit() {
        super.onInit();
        Bundle bundle = getArguments();
        // Arguments must be set before this fragment is added, because the bundle is read without
        // a null check.
        tabIndex = bundle.getInt("index");
        emptyView = (LinearLayout) root.findViewById(R.id.ll_empty_view);
        emptyImage = (ImageView) root.findViewById(R.id.iv_empty_image);
        emptyText = (TextView) root.findViewById(R.id.tv_empty_txt);
        emptyButton = (TextView) root.findViewById((R.id.tv_empty_btn));
        emptyButton.setOnClickListener(this);

        recyclerView = (RecyclerView) root.findViewById(R.id.drawer_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        registerRxBus(CountCode.class);
        registerRxBus(IndexCode.class);
    }

    @Override
    protected void doOnNext(Object t) {
        if (t instanceof CountCode) {
            refreshPoints();
        } else if (t instanceof IndexCode) {
            // The adapter exists only after the first CountCode, so an earlier IndexCode just
            // updates the empty view.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // isAdded guards getResources, which needs an attached fragment. Tab 1 shows its own
            // image and text and hides the button; the other tabs show the button.
            if (points.size() == 0 && isAdded()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(tabIndex == 1 ? R.drawable.empty : R.drawable.icon_empty_2);
                emptyText.setText(getResources().getString(tabIndex == 1 ? R.string.exam_point_known_empty_str : R.string.exam_point_unknown_empty_str));
                emptyButton.setVisibility(tabIndex == 1 ? View.GONE : View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void update(short actionId, Object... params) {
        if (actionId == 256) {
            // params[0] is the row index and must lie within points.
            int index = (int) params[0];
            TestPoint testPoint = points.get(index);

            // On tab 0 the row index itself is the chapter position and the section resets to 0.
            // Other tabs take both positions from the point; for example, a point in chapter 3,
            // section 2 sets 3 and 2.
            if (tabIndex == 0) {
                TikuSession.getInstance().chapterPosition = index;
                TikuSession.getInstance().sectionPosition = 0;
            } else {
                TikuSession.getInstance().chapterPosition = testPoint.getChapterPosition();
                TikuSession.getInstance().sectionPosition = testPoint.getSectionPosition();
            }

            adapter.notifyDataSetChanged();

            // The session is updated before the event, so whatever handles it reads the new
            // positions.
            sendUIEvent((short) 256);
        }
    }

    private void refreshPoints() {
        points.clear();
        if (tabIndex == 0) {
            points.addAll(TikuSession.getInstance().chapterTestPoints);
        } else if (tabIndex == 1) {
            points.addAll(TikuSession.getInstance().knownTestPoints);
        } else if (tabIndex == 2) {
            points.addAll(TikuSession.getInstance().unknownTestPoints);
        }
        // The adapter is created on the first refresh and reused for every later one.
        if (adapter == null) {
            adapter = new TestPointAdapter(this, points, R.layout.tk_item_exam_point, tabIndex);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (points.size() == 0 && isAdded()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(tabIndex == 1 ? R.drawable.empty : R.drawable.icon_empty_2);
            emptyText.setText(getResources().getString(tabIndex == 1 ? R.string.exam_point_known_empty_str : R.string.exam_point_unknown_empty_str));
            emptyButton.setVisibility(tabIndex == 1 ? View.GONE : View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
