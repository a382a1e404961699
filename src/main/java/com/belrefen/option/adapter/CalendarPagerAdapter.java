/*
 * Pages a month calendar over 38 months, beginning with the current month one year back, so page
 * 12, shown first, is the current month. dateTable keeps four ints per page: year, month and the
 * day picked on that page. Each page is a CustCalendarView given its month and the shared sign-in
 * and activity maps. Clicking a page stores its picked day, makes it the selected page and, if an
 * activity exists for that date, passes it to the listener. Swiping to every sixth page also
 * reports that page's year and month to the listener.
 */
package com.belrefen.option.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.belrefen.common.adapter.BasePagerAdapter;
import com.belrefen.option.model.CalendarActivityInfo;
import com.belrefen.option.model.SignInfo;
import com.belrefen.option.view.CustCalendarView;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.R;

import java.util.Calendar;
import java.util.Map;

public final class CalendarPagerAdapter extends BasePagerAdapter implements
		ViewPager.OnClickListener {

	private int startYear, startMonth, selectedIndex;
	private int[] dateTable;
	private UIEventListener listener;
	private Map<String, SignInfo> signInfos;


	private Map<String, CalendarActivityInfo> activityInfos;

	public CalendarPagerAdapter(ViewPager pager, Map<String, SignInfo> signInfos, Map<String, CalendarActivityInfo> activityInfos) {
		this.signInfos = signInfos;
		this.activityInfos = activityInfos;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		startYear = c.get(Calendar.YEAR) - 1;
		// Calendar.MONTH is zero-based, so adding one gives the current month as 1 to 12.
		startMonth = c.get(Calendar.MONTH) + 1;
		// There are four slots per page, 38 × 4 = 152 ints in all.
		int days[] = new int[getCount() << 2];
		int i = 0;
		while (i < days.length) {
			days[i + 0] = startYear;
			days[i + 1] = startMonth;
			// Month 12 rolls over to month 1 with the year raised by one.
			if (startMonth < 12) {
				startMonth++;
			} else {
				startYear++;
				startMonth = 1;
			}
			i += 4;
		}
		this.dateTable = days;
		pager.addOnPageChangeListener(this);
		pager.setAdapter(this);
		// Page 12 is the current month, because the table starts twelve months back.
		pager.setCurrentItem(12, false);
	}

	@SuppressLint("InflateParams")
	@Override
	protected final View createPageView(Context context, View convertView, int position) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.op_sign_page_month, null);
		}
		int pos = position << 2;
		CustCalendarView agenda = ((CustCalendarView) convertView);
		// The page index goes into the low 16 bits with 0xff above it, and onClick recovers it
		// with & 0xFFFF; page 5 gets id 0xFF0005.
		agenda.setId(position | (0xff << 16));
		agenda.setSignData(dateTable[pos + 0],
				dateTable[pos + 1], signInfos, activityInfos);
		// A negative index clears the pick with zeros; otherwise every page is given the one
		// selected year, month and day.
		if (selectedIndex < 0) {
			agenda.setPickDate(0, 0, 0);
		} else {
			int selectedPos = selectedIndex << 2;
			agenda.setPickDate(dateTable[selectedPos + 0],
					dateTable[selectedPos + 1],
					dateTable[selectedPos + 2]);
		}
		agenda.setOnClickListener(this);
		return convertView;
	}

	public void setListener(UIEventListener l) {
		listener = l;
	}

	@Override
	public final int getCount() {
		return 38;
	}

	/**
	 * notifyDataSetChanged rebuilds the pages already shown, so sign-ins and activities that
	 * arrive later are drawn on them.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public final void onClick(View view) {
		// This recovers the page index that createPageView packed into the view id.
		selectedIndex = view.getId() & 0xFFFF;
		int pos = selectedIndex << 2;
		dateTable[pos + 2] = ((CustCalendarView) view).getPickDate();
		int year = dateTable[pos + 0];
		int month = dateTable[pos + 1];
		int day = dateTable[pos + 2];
		// Builds a yyyyMMdd key with zero-padded month and day, so month 3 and day 7 follow the
		// year as 0307, matching the activityInfos keys looked up below.
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		if(month < 10) {
			sb.append("0");
		}
		sb.append(month);
		if(day < 10) {
			sb.append("0");
		}
		sb.append(day);
		
		if(activityInfos != null) {
			CalendarActivityInfo caInfo = activityInfos.get(sb.toString());
			if(listener != null && caInfo != null) {
				listener.update((short) 600, caInfo);
			}
		}
	}

	@Override
	public final void onPageSelected(int position) {
		// Only pages 6, 12, 18, 24, 30 and 36 report, and takenTime is true from page 12, the
		// current month, onward.
		if (position > 0 && position % 6 == 0 && listener != null) {
			boolean takenTime = (position >= 12);
			// position is shifted to its table index inside the array expression, so the position
			// + 1 that follows reads that same page's month.
			listener.update((short) 601,
					new Object[] { dateTable[position <<= 2],
							dateTable[position + 1], takenTime });

		}
	}
}
