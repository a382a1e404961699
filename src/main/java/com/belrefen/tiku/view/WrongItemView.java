/*
 * Renders a tree of RecordItem rows, each with a title, a count and an expand arrow, as nested
 * WrongItemView instances. onSetData fills the top row and calls addItems, which inflates a row
 * for each child and recurses into that child's children. A click flips the item's expand flag. If
 * the item has children, the listener gets event 138; if not, it gets event 139 with the item. The
 * expand state is kept in the RecordItem objects rather than the views, so binding the data again
 * restores it.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.RecordItem;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

public class WrongItemView extends AbsLinearLayout implements View.OnClickListener
{

	private LinearLayout containerView;
	private TextView titleView;
	private TextView countView;
	protected ImageView arrowImage;
	private LinearLayout childGroup;


	public WrongItemView( Context context, AttributeSet attrs ) {

		super( context, attrs );
	}


	/**
	 * Rows of an earlier item are removed first, so a null or empty list leaves ll empty.
	 */
	private void addItems( List<RecordItem> list, LinearLayout ll, int level ) {

		WrongItemView icv;
		RecordItem info;

		ll.removeAllViews();

		if( list == null || list.size() <= 0 ){
			return;
		}

		for( int i = 0; i < list.size(); i++ ){
			info = list.get( i );
			// The row is inflated without a parent. onInit is then called directly so its fields
			// are looked up before they are filled.
			icv = (WrongItemView) LayoutInflater
					.from( mContext )
					.inflate( R.layout.tk_item_favor_or_wrong, null );
			icv.onInit();

			icv.titleView.setText( info.getTitle() );
			icv.countView.setText( info.getCount() + "" );
			// Left padding grows 8 dp per level, so level 1 gets 20 dp and level 2 gets 28 dp;
			// right padding is 12 dp.
			icv.containerView.setPadding(
					(int) ( ( 12 + 8 * level ) * DensityUtil.density ),
					0,
					(int) ( 12 * DensityUtil.density ),
					0 );

			// Clicks on child rows go to this view, and the tag on the container tells which item
			// was clicked.
			icv.containerView.setOnClickListener( this );
			icv.containerView.setTag( info );

			LinearLayout childGroup;
			childGroup = icv.childGroup;
			if( info.isExpand() ){
				childGroup.setVisibility( View.VISIBLE );
				icv.arrowImage
						.setImageResource( R.drawable.ic_exam_close );
			}else{
				childGroup.setVisibility( View.GONE );
				icv.arrowImage.setImageResource( R.drawable.ic_exam_open );
			}

			List<RecordItem> temp = info.getChildren();
			// An item with no children has its arrow hidden.
			if( temp == null || temp.size() < 1 ){
				icv.arrowImage.setVisibility( View.GONE );
			}else{
				icv.arrowImage.setVisibility( View.VISIBLE );
				// The recursion always passes level 2, so grandchildren and deeper rows share the
				// same indent.
				addItems( temp, childGroup, 2 );
			}
			ll.addView( icv );
		}
	}


	@Override
	public void onClick( View v ) {

		int id = v.getId();
		switch( id ){
			case R.id.tk_record_container :
				Object temp = v.getTag();
				// Clicks on a container without a RecordItem tag are ignored.
				if( temp == null || !( temp instanceof RecordItem ) ){
					return;
				}
				RecordItem info = (RecordItem) temp;
				// Only the flag changes here; the views are updated only if the listener binds the
				// data again.
				boolean isExpand = !info.isExpand();
				info.setExpand( isExpand );

				if( mUIEventListener != null ){
					List<RecordItem> childList = info.getChildren();
					if( childList == null || childList.size() < 1 ){
						mUIEventListener
								.update( (short) 139, info );
					}else{
						mUIEventListener.update( (short) 138 );
					}

				}
				break;
		}
	}


	@Override
	protected void onClose() {

	}


	@Override
	protected void onInit() {
		arrowImage = (ImageView) findViewById( R.id.tk_record_tag );
		titleView = (TextView) findViewById( R.id.tk_record_title );
		countView = (TextView) findViewById( R.id.tk_record_num_text );
		containerView = (LinearLayout) findViewById( R.id.tk_record_container );
		containerView.setOnClickListener( this );
		childGroup = (LinearLayout) findViewById( R.id.tk_child_group );
	}


	@Override
	protected void onSetData( Object data ) {
		RecordItem info = (RecordItem) data;

		titleView.setText( info.getTitle() );
		countView.setText( info.getCount() + "" );

		containerView.setTag( info );

		if( info.isExpand() ){
			childGroup.setVisibility( View.VISIBLE );
			arrowImage.setImageResource( R.drawable.ic_exam_close );
		}else{
			childGroup.setVisibility( View.GONE );
			arrowImage.setImageResource( R.drawable.ic_exam_open );
		}
		// Children are built even when collapsed; only the group's visibility hides them.
		addItems( info.getChildren(), childGroup, 1 );

	}
}
