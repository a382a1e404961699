/*
 * List row for one system message, built on the hooks of AbsRelativeLayout. onInit caches the
 * title, body, time and unread-marker views. onSetData casts its argument to Sysinfo and copies
 * its fields into those cached views, so it depends on onInit having run first.
 */
package com.belrefen.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.index.model.Sysinfo;
import com.belrefen.util.ui.view.AbsRelativeLayout;
import com.ixberix.tiku.funds.R;

/**
 * 系统消息列表项
 * 
 */
public class SystemListItemGroup extends AbsRelativeLayout 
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
	 * 时间
	 */
	private TextView	timeText;
	/**
	 * 未读标识
	 */
	private View		unreadView;

	public SystemListItemGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onInit()
	{
		titleText = (TextView) findViewById(R.id.sysTitle);
		infoText = (TextView) findViewById(R.id.sysInfo);
		timeText = (TextView) findViewById(R.id.sysTime);
		unreadView = findViewById(R.id.sysUnread);
	}

	@Override
	protected void onSetData(Object obj)
	{
		Sysinfo info = (Sysinfo) obj;
		// INVISIBLE rather than GONE keeps the marker's space, so the row's layout does not shift
		// between read and unread messages.
		unreadView.setVisibility(info.isReaded() ? View.INVISIBLE : View.VISIBLE);
		titleText.setText(info.getTitle());
		infoText.setText(info.getContent());
		timeText.setText(info.getDate());
	}

	@Override
	protected void onClose()
	{
		
	}
}
