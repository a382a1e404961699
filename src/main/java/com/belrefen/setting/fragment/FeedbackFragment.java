/*
 * Shows the feedback conversation and lets the user send a new message. onInit seeds the list with
 * one default reply, styles the input and send button, then starts a paged CommunicateListTask;
 * pull-to-refresh restarts it at page 1. Sending runs a FeedbackSubmitTask. Both tasks report to
 * onTaskBack, which tells them apart by their short ids and updates the shared list the adapter
 * renders. Starting a new task of either kind cancels the previous one.
 */
package com.belrefen.setting.fragment;

import android.annotation.TargetApi;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.setting.adapter.CommunicateAdapter;
import com.belrefen.setting.model.Communicate;
import com.belrefen.setting.task.CommunicateListTask;
import com.belrefen.setting.task.FeedbackSubmitTask;
import com.belrefen.util.data.StatusBarHelper;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：查看问题列表
 */
public class FeedbackFragment extends BaseFragment2 implements TextWatcher, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshActionListener, BackListener {

    /**
     * Backing list shared with the adapter by reference, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<Communicate> communicates;

    private EditText editText;

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private TextView sendButton;

    private CommunicateAdapter adapter;

    private CommunicateListTask listTask;

    private FeedbackSubmitTask sendTask;

    /**
     * Task ids are compile-time constants, which lets onTaskBack use them as switch labels.
     */
    private final short listTaskId = 10;

    private final short sendTaskId = 11;

    /**
     * Next page to request; reset to 1 on refresh and advanced only after a non-empty page
     * arrives.
     */
    private int page = 1;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void afterTextChanged(Editable s) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabled for any non-empty text, including text of only spaces; the content actually sent
        // is trimmed later in onClick.
        sendButton.setEnabled(s.length() > 0 ? true : false);
    }

    @Override
    @LayoutRes
    protected int getBody() {
        return R.layout.feedback_fm_body;
    }

    /**
     * Text of the last send, kept so appendUserMessage can add it to the list once the submit task
     * reports success.
     */
    private String content;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case com.belrefen.tiku.R.id.btn_send:
            // Sending is blocked while the list is refreshing, and the user gets a wait toast
            // instead.
            if (refreshLayout.isRefreshing()) {
                toast(R.string.st_send_wait);
                return;
            } else {
                AppUtils.hideSoftInput(mActivity);
                content = editText.getText().toString().trim();
                sendFeedback(content);
            }
            break;
        case com.belrefen.media.R.id.gen_btn_topleft:
            AppUtils.hideSoftInput(mActivity);
            mActivity.finish();
            break;
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayout view, int layer) {
        page = 1;
        loadList();
    }

    @Override
    public void onClose() {
        AppUtils.cancelAll(listTask, sendTask);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onInit() {
        addBackImage();
        setTitle(getResources().getString(R.string.st_feedback));
        StatusBarHelper.init(getActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            root.findViewById(R.id.feedback_rl)
                    .setPadding(0, 0, 0, getStatusBarHeight());
        }
        // 新建一个默认添加的字条
        resetList();

        listView = (ListView) root.findViewById(R.id.lv_communicate);
        // The adapter receives the list that resetList created above, so that call has to come
        // first.
        adapter = new CommunicateAdapter(communicates);
        listView.setAdapter(adapter);

        editText = (EditText) root.findViewById(R.id.edt_context);
        sendButton = (TextView) root.findViewById(com.belrefen.tiku.R.id.btn_send);
        sendButton.setEnabled(false);
        GradientDrawable gd = new GradientDrawable();
        // Corner radius is scaled by screen density, e.g. 8 at density 2.0 gives 16 px.
        gd.setCornerRadius((int) (8 * DensityUtil.density));
        gd.setStroke(1, getResources().getColor(com.belrefen.tiku.R.color.gen_disable));
        editText.setBackgroundDrawable(gd);
        editText.requestFocus();
        editText.addTextChangedListener(this);

        gd = new GradientDrawable();
        gd.setCornerRadius((int) (6 * DensityUtil.density));
        int[] color = { 0xfffd9769, 0xfffe6d63, 0xfffe445d };
        gd.setColors(color);
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        sendButton.setBackgroundDrawable(gd);
        sendButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) root
                .findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);
        loadList();
    }

    @Override
    public void onTaskBack(short id) {
        if (mActivity == null) {
            return;
        }

        switch (id) {
        case listTaskId: {
            refreshLayout.setRefreshing(false);
            // Only status 100 changes the list; any other status just stops the spinner and drops
            // the task.
            if (listTask.getStatus() == 100) {
                List<Communicate> comms = listTask.communicates;
                // An empty or missing page shows the task's message and leaves page unchanged, so
                // the next load asks for the same page again.
                if (comms == null || comms.size() == 0) {
                    toast(listTask.getRet());
                } else {
                    // On page 1 the list goes back to only the default item before the new rows
                    // are added, so a refresh does not duplicate entries.
                    if (page == 1) {
                    	resetList();
                    }
                    communicates.addAll(comms);
                    adapter.notifyDataSetChanged();
                    page++;
                }
            }
            listTask = null;
        }
            break;
        case sendTaskId: {
            if (sendTask.getStatus() == 100) {
                appendUserMessage();
                adapter.notifyDataSetChanged();
                listView.setSelection(listView.getBottom());
            } else {
                toast(sendTask.getRet());
            }
            sendTask = null;
        }
            break;
        }
        hideProgressDialog();
    }

    /**
     * 生成并启动请求数据任务
     */
    private void loadList() {
        refreshLayout.autoRefresh(mActivity);
        if (listTask != null) {
            listTask.cancel();
        }
        listTask = new CommunicateListTask(this, listTaskId, page);
        listTask.start();
    }

    /**
     * 生成并启动发送任务
     */
    private void sendFeedback(String msg) {
        showProgressDialog();
        if (sendTask != null) {
            sendTask.cancel();
        }
        sendTask = new FeedbackSubmitTask(mActivity, msg, this, sendTaskId);
        sendTask.start();
    }

    /**
     * Leaves the list holding exactly one item of type "4" with the default reply text, and reuses
     * the existing list object so the adapter keeps seeing it.
     */
    private void resetList() {
        if (communicates == null) {
            communicates = new ArrayList<Communicate>();
        } else {
            communicates.clear();
        }
        Communicate com = new Communicate();
        com.setItemType("4");
        com.setMyContent(getResources().getString(R.string.st_fb_defaultback));
        communicates.add(com);
    }

    private void appendUserMessage() {
        Communicate com = new Communicate();
        com.setItemType("1");
        com.setUserContent(content);
        // Send time is stored in whole seconds, e.g. 12345 ms becomes 12.
        com.setsTime(System.currentTimeMillis() / 1000);
        communicates.add(com);
        // Clearing the input fires onTextChanged with empty text, which disables the send button
        // again.
        editText.setText("");
    }

}
