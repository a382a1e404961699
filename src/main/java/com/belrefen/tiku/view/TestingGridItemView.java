/*
 * Draws one numbered circular dot in the test point grid. The number is the item's position plus
 * one. A point the student already knows gets a filled dot with white text, and any other point
 * gets a white dot with a colored outline and colored text. Each call builds a fresh drawable and
 * fresh layout params.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.util.ui.view.AbsRelativeLayout;

/**
 * 考点网格
 * 
 */
public class TestingGridItemView extends AbsRelativeLayout
{
    /**
     * Looked up in onInit, which must run before onSetData.
     */
    private TextView    dotView;

    public TestingGridItemView( Context context ) {

        super( context );
    }


    public TestingGridItemView( Context context, AttributeSet attrs ) {

        super( context, attrs );

    }


    public TestingGridItemView( Context context, AttributeSet attrs, int defStyle ) {

        super( context, attrs, defStyle );

    }


    @Override
    protected void onInit() {

        dotView = (TextView) findViewById( R.id.tk_item_dot );
    }


    @Override
    protected void onSetData( Object data ) {

       TestPoint testPoint = (TestPoint) data;
       // Position 0 shows "1".
       dotView.setText( ""+(getPosition()+1)  );
       RelativeLayout.LayoutParams lp;
       // Only TYPE_YET_KONW selects the filled style, and every other value gets the outlined
       // style.
       if(testPoint.getStudentKnow()==TestPoint.TYPE_YET_KONW){
               // mutate() so the shared drawable state is not changed for every dot
               GradientDrawable bg = (GradientDrawable)getResources().getDrawable(R.drawable.tk_shape_tag_corner_bg).mutate();
               bg.setShape( GradientDrawable.OVAL );
               // 24 dp is converted to pixels, so at density 2.0 the dot is 48 by 48 px.
               bg.setSize( (int)(24*DensityUtil.density), (int)(24*DensityUtil.density) );
               bg.setColor( getResources().getColor(R.color.testing_item_dot_color) );
               dotView.setBackgroundDrawable( bg );
               dotView.setTextColor( getResources().getColor(R.color.white) );
           lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);           
       }else{
               GradientDrawable bg = (GradientDrawable)getResources().getDrawable(R.drawable.tk_shape_tag_corner_bg).mutate();
               bg.setShape( GradientDrawable.OVAL );
               bg.setSize( (int)(24*DensityUtil.density), (int)(24*DensityUtil.density) );
               // The outline is 2 px wide with no density scaling.
               bg.setStroke( 2, getResources().getColor(R.color.testing_item_dot_color) );
               bg.setColor( getResources().getColor(R.color.white) );
               dotView.setBackgroundDrawable( bg );
               dotView.setTextColor( getResources().getColor(R.color.testing_item_dot_color) );
           lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
               RelativeLayout.LayoutParams.WRAP_CONTENT);      
       }
       // The right margin is 15 raw pixels, not scaled by density.
       lp.rightMargin = 15;
       dotView.setLayoutParams( lp );
    }


    @Override
    protected void onClose() {

    }

}
