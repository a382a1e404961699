/*
 * Lists the user's own lives in two lists, all and playback only, switched by a checkbox, each
 * with its own adapter and next-page counter. MyLiveTask, with task id 411, loads one page at a
 * time. currentPage holds the page being requested and is copied from allPage or playbackPage when
 * the list switches. onTaskBack hands a successful reply to applyLoadResult, which clears the
 * active adapter on page 1, appends the items and advances that list's counter. A pull to refresh
 * restarts the active list at page 1, and a row tap stores the row as currentZhibo and sends UI
 * event 3.
 */
package com.belrefen.zhibo.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.util.http.BackListener;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.belrefen.zhibo.adapter.ZhiboListAdapter;
import com.belrefen.zhibo.model.Zhibo;
import com.belrefen.zhibo.task.MyLiveTask;

import java.util.List;

public class MyLiveFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshActionListener, BackListener {
    private EmptyViewCtrl loader;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * allAdapter is made in onInit. playbackAdapter is created on the first check, so null means
     * the playback list's first page has not been requested.
     */
    private ZhiboListAdapter allAdapter;
    private ZhiboListAdapter playbackAdapter;

    private CheckBox playbackCheckBox;

    private MyLiveTask loadTask;

    /**
     * currentPage is the page the next request asks for in whichever list is shown. allPage and
     * playbackPage start at 1 and advance only after a non-empty page.
     */
    private int currentPage;
    private int allPage = 1;
    private int playbackPage = 1;

    /**
     * Chooses the list shown, the 1 or 0 flag sent by MyLiveTask, and the adapter that receives
     * results.
     */
    private boolean playbackOnly;

    @Override
    protected int getBody() {
        return R.layout.zb_my_live;
    }

    /**
     * Swaps the list view between the two adapters. The first switch to playback creates its
     * adapter and loads page 1; later switches reuse the rows already loaded and only restore the
     * empty view and the page counter.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        playbackOnly = isChecked;
        ListView lv = listView;
        ZhiboListAdapter adapter;
        // A request still pending belongs to the other list, so it is dropped here.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
            refreshLayout.setRefreshing(false);
            // The playback list's first page was dropped, so the next check requests it again.
            if (!isChecked && playbackAdapter != null && playbackAdapter.getCount() < 1) {
                playbackAdapter = null;
            }
        }
        if (isChecked) {
            if (null == playbackAdapter) {
                currentPage = playbackPage = 1;
                playbackAdapter = new ZhiboListAdapter(null);
                loadMyLive();

            } else {
                if (playbackAdapter.getCount() < 1) {
                    // The checkbox stays visible in playback mode even when the list is empty, so
                    // the user can uncheck it.
                    playbackCheckBox.setVisibility(View.VISIBLE);
                    loader.showEmpty(true);

                } else {
                    playbackCheckBox.setVisibility(View.VISIBLE);
                    loader.showEmpty(false);
                }
                currentPage = playbackPage;
            }
            adapter = playbackAdapter;

        } else {
            currentPage = allPage;
            // An empty all list hides the checkbox, the same rule applyLoadResult follows.
            if (allAdapter.getCount() < 1) {
                playbackCheckBox.setVisibility(View.GONE);
                loader.showEmpty(true);

            } else {
                playbackCheckBox.setVisibility(View.VISIBLE);
                loader.showEmpty(false);
            }
            adapter = allAdapter;
        }

        lv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        setTitle(R.string.zb_my_live);
        addBackImage();
        playbackCheckBox = (CheckBox) root.findViewById(R.id.zb_choose_playback);
        playbackCheckBox.setOnCheckedChangeListener(this);

        loader = new EmptyViewCtrl();
        loader.init(root);
        loader.setEmptyText(R.string.zb_home_live_empty);

        listView = loader.getListView();
        listView.setOnItemClickListener(this);
        allAdapter = new ZhiboListAdapter(null);

        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(allAdapter);

        refreshLayout = loader.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(0);

        playbackOnly = false;
        currentPage = 1;
        loadMyLive();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object obj = adapterView.getItemAtPosition(position);
        if (obj != null && obj instanceof Zhibo) {
            Zhibo zhibo = (Zhibo) obj;
            ZhiboDataManager.getInstance().currentZhibo = zhibo;
            ZhiboDataManager.entry = 3;
            sendUIEvent((short) 3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTaskBack(short cmd) {
        short taskId = BaseHttpTask.getTaskId(cmd);
        short result = BaseHttpTask.getResultCode(cmd);

        if (taskId == 411) {
            // The refresh indicator is turned off for any 411 reply, even one that arrives when
            // loadTask is null.
            refreshLayout.setRefreshing(false);
            if (null == loadTask)
                return;
            // Result 8192 sends UI event 4. Any other failure toasts the server message.
            switch (result) {
                case 0:
                    applyLoadResult();
                    break;
                case 8192:
                    sendUIEvent((short) 4);
                    break;
                default:
                    toast(loadTask.message);
                    break;
            }
            // Cleared after each handled reply, so a later 411 reply with no task pending is
            // ignored.
            loadTask = null;
        }
    }

    /**
     * Example: all list with allPage 1 and currentPage 1, and a reply of 10 items. The adapter is
     * cleared, the items are added, and both allPage and currentPage become 2. An empty page
     * beyond the first only toasts the message and leaves the counters as they are, so the next
     * load asks for the same page again.
     */
    private void applyLoadResult() {
        List<Zhibo> items = loadTask.getItems();
        if (null != items && items.size() > 0) {
            if (1 == currentPage) {
                if (playbackOnly)
                    playbackAdapter.clear();
                else
                    allAdapter.clear();
            }

            if (playbackOnly) {
                currentPage = ++playbackPage;
                playbackAdapter.addAll(items);
            } else {
                currentPage = ++allPage;
                allAdapter.addAll(items);
            }

            playbackCheckBox.setVisibility(View.VISIBLE);
            loader.showEmpty(false);

        } else {
            if (1 != currentPage) {
                toast(loadTask.message);
                return;
            }

            playbackCheckBox.setVisibility(playbackOnly ? View.VISIBLE : View.GONE);
            loader.showEmpty(true);
        }
    }

    /**
     * Any earlier request is cancelled first. Only a page 1 load starts the refresh layout's
     * autoRefresh, and later pages request currentPage without it.
     */
    private void loadMyLive() {
        if (loadTask != null) {
            loadTask.cancel();
        }

        if (1 == currentPage) {
            refreshLayout.autoRefresh(mActivity);
        }

        loader.showEmpty(false);
        // The task is told whether to return playback items only (1) or all items (0).
        int myPlayback = playbackOnly ? 1 : 0;
        loadTask = new MyLiveTask(this, (short) 411, myPlayback, currentPage);
        loadTask.start();
    }

    @Override
    public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, int count) {
        // Count 1 restarts the active list at page 1. Any other count requests currentPage, which
        // is the next page.
        if (count == 1) {
            currentPage = 1;
            if (playbackOnly)
                playbackPage = currentPage;
            else
                allPage = currentPage;
        }
        loadMyLive();
    }
}
