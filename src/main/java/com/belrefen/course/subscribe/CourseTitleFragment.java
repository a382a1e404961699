/*
 * Shows a transparent title bar whose left back button finishes the fragment.
 */
package com.belrefen.course.subscribe;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.TitleBarHelper;
import com.belrefen.course.R;

public class CourseTitleFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getBody() {
        return R.layout.gen_fm_title;
    }

    @Override
    public void onInit() {
        super.onInit();
        RelativeLayout layout=(RelativeLayout) root.findViewById(R.id.titleLayout);
        // The left button gets this fragment as its click listener, and onClick finishes the
        // fragment only for the id gen_btn_topleft.
        ImageButton btn = TitleBarHelper.addLeftButton(getActivity(), layout, R.drawable.back);
        btn.setOnClickListener(this);
        layout.setBackgroundResource(R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        int id= v.getId();
        if(id==R.id.gen_btn_topleft){
            finish();
        }
        
    }
}
