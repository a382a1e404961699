/*
 * Row of four fixed buttons filled from a TikuType's tkList, each showing an entry's text with its
 * icon above. onInit finds the buttons by the ids in typeIds and makes this view their click
 * listener. onSetData binds up to four entries and hides the unused buttons. onClick reports the
 * tapped entry's position to the UI event listener with code 250.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.home.model.TikuType;
import com.belrefen.util.ui.view.AbsRelativeLayout;
import com.ixberix.tiku.funds.R;

public class HomeTkTypeItemView extends AbsRelativeLayout implements View.OnClickListener {

    /**
     * Shares indices with typeIds, so button i shows tkList entry i.
     */
    private TextView[] typeViews;

    public HomeTkTypeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int[] typeIds = {
            R.id.home_tk_type_1, R.id.home_tk_type_2, R.id.home_tk_type_3, R.id.home_tk_type_4
    };

    @Override
    protected void onInit() {
        typeViews = new TextView[typeIds.length];
        for (int i = 0; i < typeIds.length; i++) {
            typeViews[i] = (TextView) findViewById(typeIds[i]);
            typeViews[i].setOnClickListener(this);
        }

    }

    @Override
    protected void onSetData(Object dataModle) {
        if (dataModle == null)
            return;
        if (dataModle instanceof TikuType) {
            TikuType tikuType = (TikuType) dataModle;
            // A null or empty list returns early and leaves the buttons as they were.
            if (tikuType.tkList == null || tikuType.tkList.size() <= 0) {
                return;
            }
            TikuType item = null;
            for (int i = 0; i < typeIds.length; i++) {
                // With fewer than four entries, the remaining buttons are hidden but keep their
                // space, and they are disabled. For example, three entries hide only the fourth
                // button.
                if (tikuType.tkList.size() <= i) {
                    typeViews[i].setVisibility(INVISIBLE);
                    typeViews[i].setEnabled(false);
                } else {
                    item = tikuType.tkList.get(i);
                    String str = item.str;
                    int drawId = item.drawId;
                    typeViews[i].setVisibility(VISIBLE);
                    typeViews[i].setEnabled(true);
                    typeViews[i].setTag(item);
                }
                // For a hidden button, item still holds the last bound entry, so that entry's text
                // and icon are applied to it.
                typeViews[i].setText(item.str);
                Drawable drawable = ContextCompat.getDrawable(mContext, item.drawId);
                // setCompoundDrawables uses the drawable's own bounds, so the icon is first sized
                // to its minimum width and height and then placed on top.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                typeViews[i].setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    @Override
    protected void onClose() {

    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < typeIds.length; i++) {
            if (v.getId() == typeIds[i]) {
                if (mUIEventListener != null) {
                    // The tag set in onSetData carries the entry. A button that was never bound
                    // has no tag and sends nothing.
                    TikuType item = (TikuType) v.getTag();
                    if (item != null)
                        mUIEventListener.update((short) 250, item.position);
                }
                break;
            }
        }
    }
}
