/*
 * Draws one row of the feedback conversation from a Communicate. The user's message goes on the
 * right with the user's avatar and a time label, and the reply or a fixed notice goes on the left
 * with a default avatar. onInit looks up the child views and builds their rounded backgrounds
 * once, then onSetData chooses what to show from the item type on each bind. Because rows are
 * reused, each branch sets the visibility of the time label and the right side itself rather than
 * relying on the previous bind.
 */
package com.belrefen.setting.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.User;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.setting.model.Communicate;
import com.belrefen.tiku.R;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.belrefen.util.ui.view.RoundImageView;

public class FeedbackItemView extends AbsLinearLayout {

    private RoundImageView leftHead, rightHead;
    private TextView leftMsg, rightMsg, timeText;
    private RelativeLayout rightLayout;

    public FeedbackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        rightLayout = (RelativeLayout) findViewById(com.ixberix.tiku.funds.R.id.rl_right_item);
        leftHead = (RoundImageView) findViewById(com.ixberix.tiku.funds.R.id.img_left_head);
        rightHead = (RoundImageView) findViewById(com.ixberix.tiku.funds.R.id.img_right_head);
        leftMsg = (TextView) findViewById(com.ixberix.tiku.funds.R.id.tv_left_msg);
        rightMsg = (TextView) findViewById(com.ixberix.tiku.funds.R.id.tv_right_msg);
        timeText = (TextView) findViewById(com.ixberix.tiku.funds.R.id.tv_time);

        // The two bubbles get separate drawables, so changing one's colours leaves the other
        // untouched; corners are 8 scaled by DensityUtil.density, e.g. 8 × 2.0 gives 16 px, while
        // the stroke stays a fixed 1 px.
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius((int) (DensityUtil.density * 8.0F));
        d.setStroke(1, getResources().getColor(R.color.gen_default));
        d.setColor(getResources().getColor(com.belrefen.media.R.color.white));
        rightMsg.setBackgroundDrawable(d);

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius((int) (DensityUtil.density * 8.0F));
        bgDrawable.setColor(getResources().getColor(R.color.gen_default));
        bgDrawable.setStroke(1, getResources().getColor(R.color.gen_disable));
        leftMsg.setBackgroundDrawable(bgDrawable);
    }

    @Override
    protected void onSetData(Object data) {
        Communicate communicate = (Communicate) data;
        leftHead.setImageResource(R.drawable.icon_default_chat_avatar);
        // Types 1 and 3 show a fixed string in place of the reply and type 2 shows the reply
        // itself; any other type, including 0 from a missing stat, shows only the left side with
        // the reply text.
        switch (communicate.getItemType()) {
            case 1:
                // Concatenating with "" turns a null content into the text null rather than
                // passing null to setText.
                rightMsg.setText("" + communicate.getUserContent());
                leftMsg.setText(mContext.getResources().getString(
                        com.ixberix.tiku.funds.R.string.st_fb_nullback));
                bindCommunicate(communicate);
                break;
            case 2:
                rightMsg.setText("" + communicate.getUserContent());
                leftMsg.setText(communicate.getMyContent());
                bindCommunicate(communicate);
                break;
            case 3:
                rightMsg.setText("" + communicate.getUserContent());
                leftMsg.setText(mContext.getResources().getString(
                        com.ixberix.tiku.funds.R.string.st_fb_notback));
                bindCommunicate(communicate);
                break;
            default:
                // Hidden here because a recycled row may have been shown by an earlier bind of
                // type 1 to 3.
                timeText.setVisibility(GONE);
                rightLayout.setVisibility(GONE);
                leftMsg.setText(communicate.getMyContent());
                break;
        }
    }

    @Override
    protected void onClose() {

    }

    /**
     * Shows the right-hand side: loads the current user's avatar with Glide, using a bundled image
     * both while loading and on error, and formats the time value through AppUtils.formatTime.
     */
    private void bindCommunicate(Communicate communicate) {
        Glide.with(mContext)
                .load(User.me().getAvatar())
                .error(R.drawable.icon_kefu_avatar)
                .placeholder(R.drawable.icon_kefu_avatar).into(rightHead);
        timeText.setVisibility(VISIBLE);
        rightLayout.setVisibility(VISIBLE);
        String sTime = AppUtils.formatTime(communicate.getsTime());
        timeText.setText("" + sTime);
    }
}
