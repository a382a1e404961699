/*
 * Binds one CourseItemBean to a paid-course card showing a cover image, an optional group title,
 * the title, the price, a buyer count and a row of tags. onInit caches the child views once, and
 * onSetData fills them on each bind. Null or non-CourseItemBean data is ignored, so the previous
 * contents remain. Tapping the card opens CourseWebViewActivity with the item's summary. The tag
 * row is rebuilt from scratch on every bind, so a reused card never keeps tags from an earlier
 * item.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.ImageLoader;
import com.belrefen.common.util.StringUtils;
import com.belrefen.home.model.CourseItemBean;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.funds.CourseWebViewActivity;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 功能:定义收费商品item
 */

public class GoodsChargeItemView extends AbsLinearLayout {

    /**
     * Shown only when the item has a non-empty name.
     */
    private TextView groupTitleView;
    private ImageView coverView;
    private TextView titleView;
    private TextView priceView;
    private TextView studentNumView;
    /**
     * Holds either one outlined TextView per tag or a single grey subhead line.
     */
    private LinearLayout tagContainer;
    private View rootView;

    public GoodsChargeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClose() {

    }

    @Override
    protected void onInit() {
        groupTitleView = (TextView) findViewById(R.id.goods_tv_group_title);
        rootView = findViewById(R.id.goods_ll_root);
        coverView = (ImageView) findViewById(R.id.goods_iv_cover);
        titleView = (TextView) findViewById(R.id.goods_tv_title);
        priceView = (TextView) findViewById(R.id.goods_tv_price);
        studentNumView = (TextView) findViewById(R.id.goods_tv_student_num);
        tagContainer = (LinearLayout) findViewById(R.id.ll_tag_container);
    }

    @Override
    protected void onSetData(Object data) {
        if (data == null) {
            return;
        }
        if(!(data instanceof CourseItemBean)){
            return;
        }
        final CourseItemBean item = (CourseItemBean) data;
        // The listener captures this bind's item and each bind replaces it, so a tap uses the
        // latest data.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseWebViewActivity.open(item.summary,rootView.getContext());
            }
        });
        // Loads horizontal_img with rounded corners, falling back to the default horizontal cover
        // drawable.
        ImageLoader.loadRounded(getContext(), coverView, item.horizontal_img, R.drawable.ke_ic_horizontal_default, 4);
        if(TextUtils.isEmpty(item.name)){
            groupTitleView.setVisibility(GONE);
        }else {
            groupTitleView.setText(item.name);
            groupTitleView.setVisibility(VISIBLE);
        }
        titleView.setText(item.title);
        // An empty price, or one that parses to zero or less, shows 免费. For example, "0.00" is
        // treated as free, while "199" becomes ￥199.
        if (TextUtils.isEmpty(item.price) || Double.valueOf(item.price) <= 0) {
            priceView.setText("免费");
        } else {
            SpannableString spanString = new SpannableString("￥" + item.price);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(AppUtils.dpToPx(getContext(), 12));
            // Only the leading ￥ sign (span 0 to 1) is drawn at 12dp, so the digits keep the
            // view's own text size.
            spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(spanString);
        }
        // Shows the sum of buy_num and buy_num_false. For example, 120 and 30 display 150.
        studentNumView.setText(String.format("%d", item.buy_num + item.buy_num_false));
        tagContainer.removeAllViews();
        List<CourseItemBean.TagListBean> tag_list = item.tag_list;
        if(tag_list!=null&&tag_list.size()!=0){
            for (int i = 0; i < tag_list.size(); i++) {
                CourseItemBean.TagListBean tagListBean = tag_list.get(i);
                TextView tv = new TextView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin =AppUtils.dpToPx(getContext(),4);
                // A blank attr falls back to #ff8900. The same colour is used for the text and for
                // a 1dp outline with 4dp corners.
                int color =  Color.parseColor(StringUtils.isBlank(tagListBean.attr)?"#ff8900":tagListBean.attr);
                tv.setTextColor( color);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(AppUtils.dpToPx(getContext(), 4));
                gradientDrawable.setStroke(AppUtils.dpToPx(getContext(), 1), color);
                tv.setBackground(gradientDrawable);
                tv.setTextSize(11);
                tv.setText(tagListBean.name);
                // Uses 5dp padding on the sides and 1dp above and below, with the 4dp right margin
                // set above separating the tags.
                tv.setPadding(AppUtils.dpToPx(getContext(),5),AppUtils.dpToPx(getContext(),1),AppUtils.dpToPx(getContext(),5),AppUtils.dpToPx(getContext(),1));
                tagContainer.addView(tv,params);
            }
        }else {
            // With no tags, the row shows the subhead on a single line, cut off with an ellipsis.
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setTextSize(14);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(Color.parseColor("#999999"));
            tv.setText(item.subhead);
            tagContainer.addView(tv,params);
        }
    }
}
