/*
 * Lists question categories fetched by CategoryRequest and lets the user pick one. onInit styles
 * the title as a rounded pill showing the session's categoryTitle, wires up the refreshable list,
 * and then either starts a load or reuses cached categories. Results arrive in onTaskBack, which
 * fills the adapter or reacts to a result code. Choosing a row stores that Category in TikuSession
 * and closes the screen. onClose cancels the request and resets the session's categoryMode to 0.
 */
package com.belrefen.tiku.exam;

import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.CategoryAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.request.CategoryRequest;
import com.belrefen.util.http.BackListener;

import java.util.List;

public class CategoryFragment extends BaseFragment2 implements AdapterView.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshActionListener, BackListener {

  private EmptyViewCtrl listHelper;

  private SwipeRefreshLayout refreshLayout;
  private ListView listView;
  private CategoryAdapter adapter;

  /**
   * Cached result of the last successful load. It survives repeated onInit calls so the list can
   * be rebuilt without a new request, and it is cleared on code 8192.
   */
  private List<Category> categories;

  /**
   * The request in flight, or null once its result has been handled; onTaskBack ignores results
   * while it is null.
   */
  private CategoryRequest task;

  private void loadCats() {
    // The refresh spinner starts only when attached to an activity, but the request starts either
    // way. Task id 1 is the value onTaskBack switches on.
    if (mActivity != null) {
      refreshLayout.autoRefresh(mActivity);
    }
    task = new CategoryRequest(this, (short) 1);
    task.start();
  }

  @Override
  public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, int indexHelper) {
    loadCats();
  }

  @Override
  protected int getBody() {
    return R.layout.tk_fm_cat;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.gen_btn_topleft) {
      finish();
    }
  }

  @Override
  public void onClose() {
    AppUtils.cancelAll(task);
    TikuSession.getInstance().categoryMode = 0;
  }

  @Override
  public void onInit() {
    root.findViewById(R.id.gen_empty_data_container).setOverScrollMode(View.OVER_SCROLL_NEVER);

    addBackImage();
    setTitle("");
    UmengStats.reportSimpleEvent(mActivity, "tkCategory");

    if (mTitleText != null) {
      // The title text becomes a centred pill 26 dp high, 11 dp above the bottom, with 50 dp side
      // margins and 10 dp padding, on a translucent background with 24 dp corners.
      RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
              (int) (26 * DensityUtil.density));
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      params.bottomMargin = (int) (11 * DensityUtil.density);
      params.leftMargin = (int) (50 * DensityUtil.density);
      params.rightMargin = (int) (50 * DensityUtil.density);
      mTitleText.setLayoutParams(params);
      mTitleText.setPadding((int) (10 * DensityUtil.density), 0,
          (int) (10 * DensityUtil.density), 0);
      mTitleText.setOnClickListener(this);

      mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          this.getResources().getDimensionPixelSize(R.dimen.gen_txt_intiltebtn));
      mTitleText.setText(TikuSession.getInstance().categoryTitle);

      GradientDrawable drawable = new GradientDrawable();
      drawable.setColor(0x33FFFFFF);
      drawable.setCornerRadius(24 * DensityUtil.density);
      mTitleText.setBackgroundDrawable(drawable);
    }

    listHelper = new EmptyViewCtrl();
    listHelper.init(root);
    refreshLayout = listHelper.getRefreshLayout();
    refreshLayout.setDirection(1);
    refreshLayout.setOnRefreshListener(this);

    listView = listHelper.getListView();
    listView.setOnItemClickListener(this);
    listView.setDivider(null);
    listView.setSelector(R.color.transparent);

    // When categories are already loaded, the existing adapter is reused; a new one is built from
    // the cache only if the adapter was dropped.
    if (categories == null) {
      loadCats();
    } else {
      if (adapter == null) {
        adapter = new CategoryAdapter(categories, TikuSession.getInstance().categoryTitle);
      }
      listView.setAdapter(adapter);
    }

    TikuSession.getInstance().countVal = 0;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The item comes from the adapter through getItemAtPosition, so it is the Category shown at
    // that row.
    TikuSession.getInstance().category = (Category) parent.getItemAtPosition(position);
    UmengStats.reportSimpleEvent(mActivity, "tkChooseCategory");
    finish();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * 得到返回的数据
   */
  @Override
  public void onTaskBack(short what) {
    // The what value packs a task id and a result code, and the BaseHttpTask helpers unpack both.
    short code = BaseHttpTask.getResultCode(what);
    switch (BaseHttpTask.getTaskId(what)) {
      case 1:
        // The spinner stops before the null check, so it is turned off even for a result that is
        // then ignored.
        refreshLayout.setRefreshing(false);
        if (task == null) {
          return;
        }
        switch (code) {
          case 0:
            categories = task.categories;
            adapter = new CategoryAdapter(categories, TikuSession.getInstance().categoryTitle);
            listView.setAdapter(adapter);
            break;
          // On 8192 the cached list and adapter are cleared and the list is emptied before UI
          // event 100 is sent. A later onInit then loads afresh instead of reusing old data.
          case 8192:
            toast(R.string.gen_logout);
            categories = null;
            adapter = null;
            listView.setAdapter(null);
            sendUIEvent((short) 100);
            break;
          // On 4096 the request's own message is shown and the current list is left unchanged.
          case 4096:
            toast(task.message);
            break;
          default:
            toast(R.string.gen_network_error);
            break;
        }
        // Clearing task turns any further result for this request into a no-op.
        task = null;
        break;
    }
  }

}
