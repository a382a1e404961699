/*
 * Serves as a list row for two kinds of entries. A PaperOrder shows flipper page 0 with its title
 * and price, and any other object is bound as a PaperItem on page 1 with buttons chosen by its
 * status. Each visible button gets a new PaperItemClickListener holding the item and an int type.
 * On click, that listener tags the view with the item and passes the view and type to the
 * CategoryListener given through setViewEventListener.
 */
package com.belrefen.order.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrefen.order.model.PaperItem;
import com.belrefen.order.model.PaperOrder;
import com.belrefen.tiku.R;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.util.ui.view.AbsRelativeLayout;
import com.belrefen.util.ui.view.RoundRectButton;

/**
 * 订单和试卷列表项视图
 */

public class PaperOrderItem extends AbsRelativeLayout {

    private ViewFlipper flipper;

    private TextView parentTitleText;
    private TextView parentPriceText;

    private TextView sonTitleText;

    private RoundRectButton reportButton;
    private RoundRectButton startButton;
    private ImageButton startImageButton;

    private CategoryListener viewEventListener;

    public PaperOrderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        // Ids come from the funds R while strings come from com.belrefen.tiku.R, so both packages
        // must carry these resources.
        flipper = (ViewFlipper) findViewById(com.ixberix.tiku.funds.R.id.od_flipper);
        parentTitleText = (TextView) findViewById(com.ixberix.tiku.funds.R.id.od_parent_title);
        parentPriceText = (TextView) findViewById(com.ixberix.tiku.funds.R.id.od_parent_price);

        sonTitleText = (TextView) findViewById(com.ixberix.tiku.funds.R.id.od_son_title_text);
        reportButton = (RoundRectButton) findViewById(com.ixberix.tiku.funds.R.id.od_report_btn);
        startButton = (RoundRectButton) findViewById(com.ixberix.tiku.funds.R.id.od_start_btn);
        startImageButton = (ImageButton) findViewById(com.ixberix.tiku.funds.R.id.od_start_img);

        // The two buttons get fixed background colors once at init; later binding only changes
        // their text, visibility and listeners.
        reportButton.setBgColor(0xffa4d077);
        startButton.setBgColor(0xff88cddd);
    }

    @Override
    protected void onClose() {
    }

    @Override
    protected void onSetData(Object obj) {
        // Anything that is not a PaperOrder is cast to PaperItem, so callers must pass only these
        // two types.
        if(obj instanceof PaperOrder) {
            bindPaperOrder((PaperOrder)obj);
        }else {
            bindPaperItem((PaperItem)obj);
        }
    }

    /**
     * 绑定订单信息
     * @param po 订单信息
     */
    private void bindPaperOrder(PaperOrder po) {
        flipper.setDisplayedChild(0);
        parentTitleText.setText(po.getTitle());
        parentPriceText.setText("￥" + po.getPrice());
    }

    /**
     * 绑定试卷信息
     * @param item 试卷信息
     */
    private void bindPaperItem(PaperItem item) {
        flipper.setDisplayedChild(1);
        sonTitleText.setText(item.getTitle());

        // All three buttons are hidden first, so a reused row never keeps buttons from a
        // previously bound item; each branch then shows only its own.
        reportButton.setVisibility(GONE);
        startButton.setVisibility(GONE);
        startImageButton.setVisibility(GONE);

        Resources r = getContext().getResources();
        // Status 1 shows report and redo with types 2 and 4; status 0 shows continue with type 8;
        // any other status shows only the image button, with type 1.
        if(item.getStatus() == 1) {
            // 已交卷，显示查看报告和重新开始
            reportButton.setVisibility(VISIBLE);
            startButton.setVisibility(VISIBLE);

            reportButton.setText(r.getString(R.string.tk_report));
            startButton.setText(r.getString(R.string.tk_redo));

            // Each bind puts a new listener in place of the old one, so clicks always report the
            // most recently bound item.
            reportButton.setOnClickListener(new PaperItemClickListener(item, 2));
            startButton.setOnClickListener(new PaperItemClickListener(item, 4));
        }else if(item.getStatus() == 0){
            // 未交卷 显示继续作答
            startButton.setVisibility(VISIBLE);
            startButton.setText(r.getString(R.string.tk_continue));
            startButton.setOnClickListener(new PaperItemClickListener(item, 8));
        }else {
            // 未作答显示开始按钮
            startImageButton.setVisibility(VISIBLE);
            startImageButton.setOnClickListener(new PaperItemClickListener(item, 1));
        }
    }

    /**
     * The listener is read at click time, so it may be set after binding; while none is set,
     * clicks are ignored.
     */
    public void setViewEventListener(CategoryListener l) {
        viewEventListener = l;
    }

    class PaperItemClickListener implements OnClickListener{

        private PaperItem item;

        private int type;

        public PaperItemClickListener(PaperItem item, int type) {
            this.item = item;
            this.type = type;
        }
        @Override
        public void onClick(View v) {
            if(viewEventListener != null) {
                // The item goes into the clicked view's tag so the receiver can read it back with
                // getTag, since onEvent passes only the view and the type.
                v.setTag(item);
                viewEventListener.onEvent(v, type);
            }
        }
    }
}
