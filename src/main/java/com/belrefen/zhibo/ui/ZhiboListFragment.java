/*
 * Lists lives for one subject from ZhiboDataManager's subject list, in pages and optionally as
 * playback only, and lets a row book a live. loadList starts PlaybackListTask, with task id 50,
 * for subjectIndex, playbackOnly and page. onTaskBack replaces the list on page 1 or appends to
 * it, then advances page. onResume picks up a subject chosen elsewhere through the manager's
 * subjectIndex and reloads when needRefreshList says so. UI event 7 from a row reaches update,
 * which starts BookingTask with task id 100; its reply marks the pending live as ordered and
 * raises its booking count.
 */
package com.belrefen.zhibo.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.belrefen.zhibo.adapter.ZhiboListAdapter;
import com.belrefen.zhibo.model.Zhibo;
import com.belrefen.zhibo.task.BookingTask;
import com.belrefen.zhibo.task.PlaybackListTask;

import java.util.ArrayList;
import java.util.List;

public class ZhiboListFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshActionListener, BackListener, UIEventListener {
    // 当前科目的直播列表
    private List<Zhibo> items = new ArrayList<>();
    private ListView listView;

    private EmptyViewCtrl loader;
    private SwipeRefreshLayout refreshLayout;
    private ZhiboListAdapter adapter;
    private TextView subjectText;
    private CheckBox playbackCheckBox;

    private int subjectIndex = 0;// 默认第一个科目
    //当前分页
    private int page = 1;

    private PlaybackListTask listTask;

    /**
     * The row whose booking was last started. A new booking overwrites it, and the task 100 reply
     * updates it in place.
     */
    private Zhibo pendingZhibo;
    private BookingTask bookingTask;

    private boolean playbackOnly;
    /**
     * Cleared after the first page 1 load, so autoRefresh runs once in this fragment's life.
     */
    private boolean firstLoad = true;

    private void loadList() {
        if (listTask != null) {
            listTask.cancel();
        }

        if (page == 1) {
            // The first page load uses autoRefresh. Later page 1 loads only turn on the
            // refreshing state.
            if (firstLoad) {
                refreshLayout.autoRefresh(mActivity);
                firstLoad = false;

            } else {
                refreshLayout.setRefreshing(true);
            }
        }
        // The subject id is read from the manager's subject list at subjectIndex. The request also
        // carries the playback filter and the page to fetch.
        listTask = new PlaybackListTask(this, (short) 50, ((Subject) ZhiboDataManager.getInstance().getSubjects().get(subjectIndex)).getId(), playbackOnly, page);
        listTask.start();
    }

    @Override
    public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, int count) {
        // Count 1 restarts at page 1. Any other count asks for the page already held in page,
        // which is the next one.
        if (count == 1) {
            page = 1;
        }
        loadList();
    }

    @Override
    protected final int getBody() {
        return R.layout.zb_fm_list;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changing the filter restarts the list at page 1 so rows of the two filters are never
        // mixed.
        if (buttonView.getId() == R.id.zb_playback_checkbox) {
            this.playbackOnly = isChecked;
            page = 1;

            loadList();
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gen_btn_topleft) {  // 左上角返回按钮
            finish();

        } else if (id == R.id.zb_subject_name) {// 切换科目
            sendUIEvent((short) 5);

        } else if (id == R.id.gen_btn_topright) {
            sendUIEvent((short) 9);
        }
    }

    @Override
    public void onClose() {
        // Resets the shared manager state and cancels any pending list or booking task.
        ZhiboDataManager.reset();
        AppUtils.cancelAll(listTask, bookingTask);
    }

    @Override
    public final void onInit() {
        addBackImage();
        addRightText(R.string.gen_helper).setOnClickListener(this);
        setTitle(getString(R.string.zb_list_title));
        View container = root.findViewById(R.id.gen_empty_data_container);
        container.setOverScrollMode(View.OVER_SCROLL_NEVER);
        subjectText = (TextView) root.findViewById(R.id.zb_subject_name);
        subjectText.setOnClickListener(this);
        playbackCheckBox = (CheckBox) root.findViewById(R.id.zb_playback_checkbox);
        playbackCheckBox.setOnCheckedChangeListener(this);

        loader = new EmptyViewCtrl();
        loader.init(root);
        refreshLayout = loader.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        listView = loader.getListView();
        adapter = new ZhiboListAdapter(items);
        adapter.setUIEventListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // listTime is zeroed here and again when the subject changes in onResume, before the
        // needRefreshList check there.
        ZhiboDataManager.listTime = 0L;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
                                  long id) {
        // The cast assumes every row is a Zhibo. Entry 3 marks the detail screen as opened from
        // this list.
        Zhibo item = (Zhibo) parent.getItemAtPosition(position);
        ZhiboDataManager.getInstance().currentZhibo = item;
        ZhiboDataManager.entry = 3;// 直播列表进入直播详情
        sendUIEvent((short) 3);
    }

    @Override
    public final void onResume() {
        super.onResume();
        int cIdx = ZhiboDataManager.getInstance().subjectIndex;
        // A negative index in the manager leaves the current subject unchanged.
        if (cIdx >= 0 && cIdx != subjectIndex) {
            subjectIndex = cIdx;
            ZhiboDataManager.listTime = 0L;
        }
        // The label is set on every resume, so a subject picked on another screen shows on return.
        subjectText.setText(((Subject) ZhiboDataManager.getInstance().getSubjects().get(subjectIndex)).getName());
        if (ZhiboDataManager.needRefreshList()) {
            page = 1;

            loadList();
        }
    }

    @Override
    public final void onTaskBack(short cmd) {
        // Turned off for every reply, including the booking reply, which never starts the
        // indicator.
        refreshLayout.setRefreshing(false);
        short taskId = BaseHttpTask.getTaskId(cmd);
        short ret = BaseHttpTask.getResultCode(cmd);
        if (taskId == 50) {
            if (listTask != null) {
                switch (ret) {
                    case 0:
                        ArrayList<Zhibo> list = listTask.items;
                        if (list != null) {
                            // Page 1 replaces the rows and hides the empty view; later pages
                            // append. page advances only when the list is non-null. Example: a
                            // page 1 reply with 20 items sets them and makes page 2, so the next
                            // load asks for page 2.
                            if (page == 1) {
                                loader.showEmpty(false);
                                adapter.setItems(list);
                            } else {
                                adapter.addAll(list);
                            }
                            page++;
                        }
                        break;
                    case 8192:
                        sendUIEvent((short) 4);
                        break;
                    default:
                        // A failure on page 1 clears the rows and shows the no-live picture. A
                        // failure on a later page keeps the rows already loaded, and both cases
                        // toast the message.
                        if (page == 1) {
                            adapter.clear();
                            loader.setEmptyContent(R.drawable.zb_no_live, "");
                            loader.showEmpty(true);
                        }
                        toast(listTask.message);
                        break;

                }
                listTask = null;

            }
        } else if (taskId == 100) {
                hideProgressDialog();
                // On success the row is updated locally and redrawn, without reloading the list.
                if (ret == 0 && pendingZhibo != null) {
                    pendingZhibo.changeOrderState(true);
                    pendingZhibo.countBespeak++;
                    adapter.notifyDataSetChanged();
                }
        }
    }

    @Override
    public void update(short cmd, Object... param) {
        // UI event 7 of a row: book that live (the reply is task 100 above).
        if (cmd == 7 && param.length > 0 && param[0] instanceof Zhibo) {
            // A user who is not logged in gets event 4 and no booking is started. Otherwise the
            // progress dialog stays up until the task 100 reply hides it.
            if (!User.me().isLogin()) {
                sendUIEvent((short) 4);
                return;
            }
            pendingZhibo = (Zhibo) param[0];
            bookingTask = new BookingTask(this, (short) 100, pendingZhibo.id + "");
            bookingTask.start();
            showProgressDialog();
        }
    }

}
