/*
 * Shows one of three overlays, chosen by the static mode field before the fragment initializes. In
 * mode 1 it shows a first-time answering guide; tapping the guide stores a preference so
 * shouldShowGuide reports false from then on. In mode 2 (correct) and mode 4 (wrong) it shows a
 * rounded gradient result card. For those two modes, onResume starts a 700 ms fade of the result
 * image, and the fragment closes itself when the fade ends. Any other mode closes the fragment as
 * soon as onInit runs.
 */
package com.belrefen.tiku.exam;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;

/**
 * 答题浮层和答题引导fragment
 */

public class QuestionFloatFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so every instance shares it and it must be set before onInit. 1 is the guide, 2 is a
     * correct answer, 4 is a wrong answer, and any other value closes the fragment at once.
     */
    public static int mode;//标识显示的浮层/fragment类型
    private View guideView;
    private RelativeLayout floatLayout;
    private ImageView resultImage;
    private ImageView resultInnerImage;
    private TextView floatText;

    @Override
    protected int getBody() {
        return R.layout.tk_fm_question_float;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only guide mode reacts to taps; the result cards close themselves when their fade ends.
        if (mode == 1 && id == R.id.tk_question_guide) {
            // Writing false here makes shouldShowGuide return false afterwards. commit writes
            // synchronously, so the flag is stored before finish runs.
            PreferenceManager.getDefaultSharedPreferences(mActivity)
                    .edit().putBoolean("first_do_question", false).commit();
            finish();
        }
    }

    @Override
    public void onInit() {
        guideView = root.findViewById(R.id.tk_question_guide);
        guideView.setOnClickListener(this);
        floatLayout = (RelativeLayout) root.findViewById(R.id.tk_fm_question_float_rl);
        resultImage = (ImageView) root.findViewById(R.id.tk_result_img);
        resultInnerImage = (ImageView) root.findViewById(R.id.tk_result_inner_img);
        floatText = (TextView) root.findViewById(R.id.tk_fm_question_float_tv);
        switch (mode) {
            case 1:
                guideView.setVisibility(View.VISIBLE);
                break;
            case 2:
                floatLayout.setVisibility(View.VISIBLE);
                // Two ARGB colours, drawn bottom-left to top-right on devices that support
                // gradients.
                int colorRight[] = new int[]{0xf0e5956d, 0xf0e64d64};
                floatText.setText("回答正确");
                GradientDrawable gdRight = new GradientDrawable();
                // A radius of 12 dp converted to pixels through the density factor, e.g. 24 px at
                // density 2.
                gdRight.setCornerRadius(12 * DensityUtil.density);
                // setColors and setOrientation need API 16 (Jelly Bean), so older devices get one
                // solid colour instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gdRight.setColors(colorRight);
                    gdRight.setOrientation(GradientDrawable.Orientation.BL_TR);
                } else {
                    gdRight.setColor(0xf0e56869);
                }
                floatLayout.setBackgroundDrawable(gdRight);
                resultImage.setImageResource(R.drawable.tk_fm_question_float_aright_imag);
                break;
            case 4:
                floatLayout.setVisibility(View.VISIBLE);
                // Only the wrong-answer card makes the inner image visible; case 2 leaves it as
                // the layout defines.
                resultInnerImage.setVisibility(View.VISIBLE);
                int color[] = new int[]{0xf0e6c446, 0xf0e58657};
                floatText.setText("回答错误");
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(12 * DensityUtil.density);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gd.setColors(color);
                    gd.setOrientation(GradientDrawable.Orientation.BL_TR);
                } else {
                    gd.setColor(0xf0e69851);
                }
                floatLayout.setBackgroundDrawable(gd);
                resultImage.setImageResource(R.drawable.tk_fm_question_float_wrong_imag);
                break;
            default:
                // Unknown modes close immediately, so nothing is shown.
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guide mode starts no animation; it stays open until it is tapped.
        if (mode == 2 || mode == 4) {
            startFadeAnimation();
        }
    }

    private void startFadeAnimation() {
        // The value runs from 0 to 700 over 700 ms, so it roughly tracks elapsed milliseconds.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 700);
        valueAnimator.setDuration(700);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Alpha rises over values 0 to 200 and holds between 200 and 500, then mirrors
                // back down. For example, 600 becomes 700 - 600 = 100, giving alpha 0.5, and 700
                // gives 0.
                if (value > 200) {
                    // between 200 and 500 the alpha is left unchanged
                    if (value <= 500) {
                        return;
                    }
                    value = 700 - value;
                }
                // Divides by the 200-unit ramp length, e.g. a value of 50 gives alpha 0.25.
                float fraction = value * 1.0f / 200;
                resultImage.setAlpha(fraction);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Closing here limits the result card to the length of one fade run.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();


    }

    /**
     * 判断是否显示引导浮层的条件
     */
    public static final boolean shouldShowGuide(Context context) {
        // Defaults to true, so the guide keeps appearing until it has been tapped once in mode 1.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first_do_question", true);
    }

}
