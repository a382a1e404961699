/*
 * Shows one test point as a list row. When the point has child test points, the row shows its
 * name, a star rating, a count line and a grid of the children. When it has none, an empty-state
 * layout is shown instead. onInit looks up the views and onSetData fills them. onSetData also
 * keeps the point, and onItemClick sends that point to the UI event listener, so onSetData must
 * run before a grid click can report anything.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TestingGridAdapter;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

public class TestingAllListItemView extends AbsLinearLayout implements
         android.widget.AdapterView.OnItemClickListener
{

    private LinearLayout bgLayout;
    private ScrollLessGridView dotGrid;
    private TextView       titleView;
    private TextView       numView;
    private StarProgressBar        ratingBar;

    private TextView emptyTitleView;
    private LinearLayout emptyLayout;
    private ImageView     emptyImage;
    private TextView      emptyTextView;

    /**
     * The point from the last onSetData call, sent back with the clicked grid position.
     */
    private TestPoint     testPoint;

    public TestingAllListItemView( Context context, AttributeSet attrs ) {

        super( context, attrs );
    }


    @Override
    protected void onClose() {

    }


    @Override
    protected void onInit() {

        bgLayout = (LinearLayout) findViewById( R.id.testing_all_list_bg_ll );
        dotGrid = (ScrollLessGridView) findViewById( R.id.testing_all_list_dot_ll );

        titleView = (TextView) findViewById( R.id.testing_all_list_titile );
        numView = (TextView) findViewById( R.id.testing_all_list_num );
        ratingBar = (StarProgressBar) findViewById( R.id.testing_all_list_rb );

            emptyTitleView = (TextView) findViewById( R.id.testing_all_list_empty_titile );
            emptyLayout = (LinearLayout) findViewById( R.id.testing_all_list_empty_ll );
            emptyImage = (ImageView) findViewById( R.id.testing_all_list_empty_img );
            emptyTextView = (TextView) findViewById( R.id.testing_all_list_empty_tv );

    }


    @Override
    public void onItemClick(
            AdapterView< ? > parent, View view, int position, long id ) {

        if( mUIEventListener != null ){
            // Event code 521 carries the parent point and a 1-based index, so a click on the first
            // cell (position 0) sends 1.
            mUIEventListener.update( (short) 521, testPoint, position + 1 );
        }
    }


    @Override
    protected void onSetData( Object data ) {

        testPoint = (TestPoint) data;
        List< TestPoint > childs = testPoint.getChildTestPointList();
        // A null child list counts as zero children and takes the empty-state branch.
        int cCount = childs == null ? 0 : childs.size();

        // Each branch sets bgLayout and emptyLayout to opposite visibilities, so a reused row
        // never shows both layouts.
        if( cCount <= 0 ){
            bgLayout.setVisibility( View.GONE );
            emptyLayout.setVisibility( View.VISIBLE );
            emptyLayout
                    .setBackgroundDrawable( getResources().getDrawable( R.drawable.tk_testing_all_list_empty_bg ) );

            emptyImage
                    .setImageDrawable( getResources()
                            .getDrawable( R.drawable.tk_testing_all_list_empty_img ) );
            emptyTitleView.setText( testPoint.getName() );

            emptyTextView.setText( getResources()
                    .getString( R.string.tk_testing_all_list_empty_tv ) );
        }else{

            bgLayout.setVisibility( View.VISIBLE );
            emptyLayout.setVisibility( View.GONE );
            titleView.setText( testPoint.getName() );
            ratingBar.setNumStars(Integer.valueOf(testPoint.getRank()));
            // Star padding is 2 dp converted to pixels through the screen density; at density 3.0
            // it is 6 px.
            ratingBar.setStatPadding((int)(2*DensityUtil.density));
            ratingBar.setDrawId(R.drawable.icon_rating_img_small);
            // The count resource is used as a format pattern and filled with the number of
            // children.
            String num = String.format(
                            getContext().getResources().getString(
                                            R.string.tk_testing_examination_num ), cCount );
            numView.setText( num );
            // A new adapter is built from the current child list on every call, and this view
            // becomes the grid's click listener each time.
            TestingGridAdapter adapter = new TestingGridAdapter( childs );
            dotGrid.setAdapter( adapter );
            dotGrid.setOnItemClickListener( this );
        }




    }

}
