/*
 * List row for one news item. onInit caches the title, summary and picture views. onSetData casts
 * its argument to Zixun, sets the two texts and loads the picture with Glide; it depends on the
 * views cached by onInit.
 */
package com.belrefen.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrefen.index.model.Zixun;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.funds.R;

/**
 * 资讯列表项
 * 
 */
public class ZixunListItemGroup extends AbsLinearLayout
{
	/**
	 * 标题
	 */
	private TextView	titleText;
	/**
	 * 信息
	 */
	private TextView	infoText;
	/**
	 * 图片
	 */
	private ImageView picImage;

	public ZixunListItemGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onClose()
	{
		
	}
	
	@Override
	protected void onInit()
	{
		titleText = (TextView) findViewById(R.id.zixunTitle);
		infoText = (TextView) findViewById(R.id.zixunInfo);
		picImage = (ImageView) findViewById(R.id.zixunPic);
	}
	
	@Override
	protected void onSetData(Object obj)
	{
		Zixun zixun = (Zixun) obj;
		titleText.setText(zixun.getTitle());
		infoText.setText(zixun.getDetail());
		// Glide caches the picture on disk with DiskCacheStrategy.ALL and shows the default list
		// picture until loading finishes; the request is tied to this view's context.
		Glide.with(getContext()).load(zixun.getLitpic()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.zixun_list_defpic).into(picImage);
	}
}
