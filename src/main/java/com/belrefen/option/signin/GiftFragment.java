/*
 * Runs the invite-gift screen with two task ids that share one BackListener callback. onInit
 * builds the grid, the record list and a disabled convert button, then loadGifts starts
 * GiftInfoLoader. onTaskBack splits the result into task id and code and fills both adapters.
 * Picking a convertible chip enables the button, and onClick sends GiftConvertLoader. A successful
 * conversion reloads everything, which clears the selection. onClose cancels both tasks.
 */
package com.belrefen.option.signin;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.option.loader.GiftConvertLoader;
import com.belrefen.option.loader.GiftInfoLoader;
import com.belrefen.option.model.GiftBean;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 邀请有礼: the gifts the user's invites can be converted into (ConvertGiftItemView chips; only
 * status 1 can be picked), a convert button for the picked one, and the course gifts received
 * (CourseGiftRecondItemView rows).
 */
public class GiftFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, BackListener {

    /**
     * Compile-time constants, which is what lets them serve as case labels in onTaskBack; they
     * must stay distinct so each result reaches its own branch.
     */
    private final short infoTaskId = 106;
    private final short convertTaskId = 107;
    private GiftInfoLoader infoTask;
    private GiftConvertLoader convertTask;
    private GenericListAdapter<GiftBean> giftAdapter;
    private GenericListAdapter<GiftBean> recordAdapter;
    private TextView tipsText;
    private View convertButton;
    /**
     * The one gift marked selected in giftAdapter, or null; cleared on every info reload because
     * those beans are replaced.
     */
    private GiftBean selectedGift;

    @Override
    protected int getBody() {
        return R.layout.op_fm_gift;
    }

    @Override
    public void onInit() {
        super.onInit();
        addBackImage();
        setTitle(R.string.op_gift_title);
        tipsText = (TextView) root.findViewById(R.id.op_tv_gift_tips);
        GridView giftGrid = (GridView) root.findViewById(R.id.op_gv_gift);
        giftAdapter = new GenericListAdapter<>(null, R.layout.op_item_convert_gift);
        giftGrid.setAdapter(giftAdapter);
        giftGrid.setOnItemClickListener(this);
        ListView recordList = (ListView) root.findViewById(R.id.op_lv_gift_record);
        recordAdapter = new GenericListAdapter<>(null, R.layout.op_item_course_gift_record);
        recordList.setAdapter(recordAdapter);
        convertButton = root.findViewById(R.id.op_btn_convert_gift);
        convertButton.setOnClickListener(this);
        // Stays off until a convertible gift is picked.
        convertButton.setEnabled(false);
        loadGifts();
    }

    private void loadGifts() {
        showProgressDialog();
        // A new task each time; the field is replaced so that onTaskBack and onClose see the
        // latest one.
        infoTask = new GiftInfoLoader(this, infoTaskId);
        infoTask.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gen_btn_topleft:
                finish();
                break;
            case R.id.op_btn_convert_gift:
                // Defensive check: the button is enabled only after a pick.
                if (selectedGift == null) {
                    return;
                }
                // Disabled first so a second tap cannot start another conversion while this one
                // runs.
                convertButton.setEnabled(false);
                showProgressDialog();
                convertTask = new GiftConvertLoader(this, convertTaskId, selectedGift.getGiftId());
                convertTask.start();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GiftBean gift = (GiftBean) parent.getItemAtPosition(position);
        // Only a gift that can be converted now (status 1) can be picked; one at a time.
        if (gift == null || gift.getStatus() != 1) {
            return;
        }
        // Clears every other mark, so at most one gift is selected; the comparison is by
        // reference.
        for (GiftBean g : giftAdapter.getItems()) {
            g.setSelected(g == gift);
        }
        selectedGift = gift;
        giftAdapter.notifyDataSetChanged();
        convertButton.setEnabled(true);
    }

    @Override
    public void onClose() {
        AppUtils.cancelAll(infoTask, convertTask);
    }

    @Override
    public void onTaskBack(short back) {
        // Both the task id and the result code are read out of the single short passed in.
        short tid = BaseHttpTask.getTaskId(back);
        short code = BaseHttpTask.getResultCode(back);
        hideProgressDialog();
        // Code 8192 is handled before the task switch, for either task: the user is logged out and
        // sent to AccountActivity, and this page closes.
        if (code == 8192) {
            User.me().logout(mActivity);
            AccountActivity.startPage(mActivity, (short) 1);
            finish();
            return;
        }
        switch (tid) {
            case infoTaskId:
                if (code != 0) {
                    toast(infoTask.message);
                    return;
                }
                List<GiftBean> gifts = infoTask.getGifts();
                // The adapter gets new beans, so the old selection would point at a bean that is
                // no longer shown.
                selectedGift = null;
                convertButton.setEnabled(false);
                giftAdapter.replaceAll(gifts);
                recordAdapter.replaceAll(infoTask.getRecords());
                tipsText.setText(String.format(getString(R.string.op_invite_count), infoTask.getRegNum()));
                break;
            case convertTaskId:
                toast(convertTask.message);
                if (code == 0) {
                    // The converted gift moves to the records; reload both lists.
                    loadGifts();
                } else {
                    // On failure the button is re-enabled only if a gift is still picked, so the
                    // user can retry.
                    convertButton.setEnabled(selectedGift != null);
                }
                break;
        }
    }
}
