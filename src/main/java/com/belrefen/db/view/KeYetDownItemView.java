/*
 * Shows one downloaded course as a cover image sized so that three fit in a row, and reports taps
 * on it to the UI event listener with code 4081 and the bound item. When the item's show type is
 * 7, the cover is loaded from its image URL; otherwise it is picked from local drawables by
 * subject id.
 */
package com.belrefen.db.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.RoundedCornerTransform;
import com.belrefen.course.R;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class KeYetDownItemView extends AbsLinearLayout implements View.OnClickListener {

    private DownloadItem item;
    private ImageView ivSb;

    public KeYetDownItemView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    protected void onInit() {
        ivSb = (ImageView) findViewById(R.id.ke_iv_subject);
        ivSb.setOnClickListener(this);
    }

    @Override
    protected void onSetData(Object o) {
        if (null != o && o instanceof DownloadItem) {
            item = (DownloadItem) o;
            // Width is the screen width minus 48 dp, split into three, and height keeps a 150:198
            // ratio. On a 1080 px screen at density 3, this gives (1080 - 144) / 3 = 312 wide and
            // 312 * 198 / 150 = 411 high.
            int imgWidth = (int) ((AppUtils.getScreenSize(getContext()).x
                    - DensityUtil.density * 48.0F) / 3.0F);
            int imgHigh = imgWidth * 198 / 150;
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(imgWidth, imgHigh);
            ivSb.setLayoutParams(para);
            int showType = item.getShowType();

            int imgRes = 0;
            // Show type 7 loads the image URL with Glide, showing a placeholder and rounding the
            // corners with radius 8, and skips the subject lookup.
            if (showType == 7) {
                Glide.with(getContext())
                        .load(item.getImgUrl())
                        .placeholder(R.drawable.ke_ic_kjsw)
                        .transform(new RoundedCornerTransform(getContext(), 8))
                        .into(ivSb);
                return;
            }
            // The subject id is cast to int and mapped to one of three drawables; any other id
            // leaves imgRes at 0 for setImageResource.
            switch ((int) item.getSubjectId()) {
                case 211:
                    imgRes = R.drawable.ke_ic_zqtz;
                    break;
                case 210:
                    imgRes = R.drawable.ke_ic_flfg;
                    break;
                case 314:
                    imgRes = R.drawable.ke_ic_gqtz;
                    break;
                default:
                    break;
            }
            ivSb.setImageResource(imgRes);
        }
    }

    @Override
    public void onClick(View view) {
        // item is still null if the view was never bound, and it is passed on as it is.
        if (mUIEventListener != null) {
            mUIEventListener.update((short) 4081, item);
        }
    }

    @Override
    protected void onClose() {

    }
}
