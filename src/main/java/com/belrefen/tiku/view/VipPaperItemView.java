/*
 * Shows one VIP sample paper row with its title and either its price or an order button. A tap on
 * the order button is reported to a CategoryListener that is set from outside.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.VipPaper;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.util.ui.view.AbsRelativeLayout;

/**
 * VIP专享样题item view
 * 
 */
public class VipPaperItemView extends AbsRelativeLayout implements
         View.OnClickListener
{

    private TextView nameView, priceView;
    private View     orderButton;

    private VipPaper paper;

    private CategoryListener listener;


    public VipPaperItemView( Context context, AttributeSet attrs ) {

        super( context, attrs );
    }


    @Override
    protected void onInit() {

        nameView = (TextView) findViewById( R.id.tv_paper_name );
        priceView = (TextView) findViewById( R.id.tv_paper_price );
        orderButton = findViewById( R.id.btn_order );
        orderButton.setOnClickListener( this );

    }


    @Override
    protected void onSetData( Object data ) {

        paper = (VipPaper) data;
        nameView.setText( paper.title );
        // The price gets a yen sign in front, so 30 shows as "￥30".
        priceView.setText( "￥" + paper.price );

        // orderstatus decides which of the button and the price is visible, and exactly one of
        // them is.
        if( paper.orderstatus ){
            orderButton.setVisibility( View.VISIBLE );
            priceView.setVisibility( View.GONE );
        }else{
            orderButton.setVisibility( View.GONE );
            priceView.setVisibility( View.VISIBLE );
        }

    }


    @Override
    protected void onClose() {

    }


    @Override
    public void onClick( View v ) {

        int id = v.getId();

        switch( id ){
            case R.id.btn_order :
                if( listener != null ){
                    // The paper goes in the clicked view's tag so the listener can read it, and
                    // the event type is 1.
                    v.setTag( paper );
                    listener.onEvent( v, 1 );
                }
                break;
            default :
                break;
        }

    }


    /**
     * Until a listener is set, order taps do nothing.
     */
    public void setListener( CategoryListener listener ) {

        this.listener = listener;
    }

}
