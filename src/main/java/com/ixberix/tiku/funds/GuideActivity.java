/*
 * A deprecated intro screen with an animated ChangeTextView and two buttons, one to log in and one
 * to browse without an account. onResume sends a user who is already logged in to MainActivity and
 * closes this screen, which also covers coming back from the login page. onPageSelected recolours
 * the indicator children for the selected page.
 */
package com.ixberix.tiku.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.common.ui.ChangeTextView;
import com.belrefen.common.util.AppUtils;

@Deprecated
public class GuideActivity extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ChangeTextView changeView;
    private int[] guideImages = {R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3};
    /**
     * Each id gets this activity as click listener in onCreate, and onClick tells them apart.
     */
    private int[] clickIds = {R.id.login,R.id.take_a_look};

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {
            // This screen stays open; after a successful login, onResume forwards to MainActivity.
            AccountActivity.startPage(this, (short) 1);
        } else if (id == R.id.take_a_look) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_new);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        changeView = (ChangeTextView) findViewById(R.id.change_view);
        changeView.startChanging();
        AppUtils.dpToPx(this, 6.0f);
        AppUtils.dpToPx(this, 2.0f);

        for (int click_id : clickIds) {
            findViewById(click_id).setOnClickListener(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The loop count comes from guideImages, so it expects at least three indicator children.
        // The child at the selected position turns 0xff5550fc and the others turn white.
        for (int i = 0; i < guideImages.length; ++i) {
            View v;
            if (i == position) {
                v = indicatorLayout.getChildAt(i);
                v.setBackgroundColor(0xff5550fc);
            } else {
                v = indicatorLayout.getChildAt(i);
                v.setBackgroundColor(0xffffffff);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only the first one.
        if (User.me().isLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
