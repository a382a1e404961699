/*
 * Supplies a ViewPager with an endless forward run of single-week pages that starts at the current
 * week. Page 0 takes its week from the month grid built around today. Each later page's reference
 * date is the previous page's date plus seven days and is kept in monthDates, so on first visit
 * page p needs page p-1 to exist already. Three GridViews are reused by position % 3 and each gets
 * a fresh CalendarAdapter. Selecting a page redraws that grid so it shows the shared selected day.
 */
package com.belrefen.glive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.glive.calendar.bean.CalendarDay;
import com.belrefen.glive.calendar.util.CalendarUtil;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CalendarPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	/**
	 * Page position to the reference date of that page's week; entry 0 is today.
	 */
	private SparseArray<CalendarDay> monthDates;
	/**
	 * Month grids keyed by reference date, so returning to a page does not rebuild the grid.
	 */
	private ArrayMap<String, List<CalendarDay>> dayCache;
	// three week grids reused in turn by page position % 3
	private SparseArray<View> viewCache;
	protected Context context;
	/**
	 * The fields days, monthMap and selectedIndex hold today's month grid, its week grouping and
	 * the index of today's week; only page 0 reads them.
	 */
	private List<CalendarDay> days;
	private Map<Integer, List> monthMap;
	private int selectedIndex;
	private UIEventListener listener;
	private ViewPager pager;
	private CalendarDay today;

	/**
	 * initToday must run before loadMonth because loadMonth looks up today's week. It also resets
	 * the shared selection to today.
	 */
	public CalendarPagerAdapter(Context context, UIEventListener listener, ViewPager pager) {
		this.context = context;
		this.listener = listener;
		this.pager = pager;
		pager.addOnPageChangeListener(this);
		viewCache = new SparseArray<>();
		monthDates = new SparseArray<>();
		dayCache = new ArrayMap<>();
		initToday();
		loadMonth(today);
		monthDates.put(0, today);
		for (int i = 0; i < 3; i++)
			viewCache.put(i, createGridView());
	}

	/**
	 * Adds seven days and rolls past month end; e.g. day 28 of a 30-day month gives 35, so day 5
	 * of the next month, and month 12 wraps to month 1 of the next year. One rollover is enough
	 * because every month has more than seven days.
	 */
	private CalendarDay getNextWeek(CalendarDay date, int monthIndex) {
		int year = date.year;
		int month = date.month;
		int day = date.day;
		day += 7;
		int daysInMounth = CalendarUtil.getDaysInMonth(date);
		if (daysInMounth >= day)
			return new CalendarDay(year, month, day);
		day = day - daysInMounth;
		if (month < 12)
			month++;
		else {
			month = 1;
			year++;
		}
		return new CalendarDay(year, month, day);
	}

	/**
	 * Formats now as unpadded "yyyy-M-d" and splits on "-" to get the year, month and day as ints.
	 */
	private void initToday() {
		Date date = new Date();
		String datestr = new SimpleDateFormat("yyyy-M-d").format(date);
		int year = Integer.parseInt(datestr.split("-")[0]);
		int month = Integer.parseInt(datestr.split("-")[1]);
		int day = Integer.parseInt(datestr.split("-")[2]);
		today = new CalendarDay(year, month, day);
		SelectedDate.selectedDate = today;
	}

	private void loadMonth(CalendarDay month) {
		days = CalendarUtil.buildMonthGrid(month);
		monthMap = CalendarUtil.groupByWeek(days);
		selectedIndex = CalendarUtil.indexOfWeek(monthMap, today);
	}

	/**
	 * Seven columns, one per weekday; the transparent selector hides the default press highlight.
	 */
	private GridView createGridView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		GridView gvWeekView = new ScrollLessGridView(context);
		gvWeekView.setNumColumns(7);
		gvWeekView.setGravity(Gravity.CENTER_VERTICAL);
		gvWeekView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvWeekView.setVerticalSpacing(1);
		gvWeekView.setHorizontalSpacing(1);
		gvWeekView.setLayoutParams(params);
		return gvWeekView;
	}

	@Override public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(container);
	}

	/**
	 * The count never ends going forward; there are no pages before 0.
	 */
	@Override public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override public Object instantiateItem(ViewGroup container, int position) {
		// The grid that appears is one of the three shared ones, so its earlier adapter is
		// replaced below.
		GridView gridView = (GridView) viewCache.get(position % 3);
		Map<Integer, List> weekMap;
		List days;
		int currentWeekIndex;
		if (position == 0) {
			weekMap = this.monthMap;
			currentWeekIndex = selectedIndex;
		} else {
			CalendarDay nextweek = null;
			if (monthDates.get(position) == null) {
				nextweek = getNextWeek(monthDates.get(position - 1), position);
				monthDates.put(position, nextweek);
			} else
				nextweek = monthDates.get(position);
			// cache key: year-month-day of the week's reference date
			StringBuffer str = new StringBuffer();
			str.append(nextweek.year);
			str.append("-");
			str.append(nextweek.month);
			str.append("-");
			str.append(nextweek.day);
			if (dayCache.get(str.toString()) == null) {
				days = CalendarUtil.buildMonthGrid(nextweek);
				dayCache.put(str.toString(), days);
			} else {
				days = dayCache.get(str.toString());
			}
			// Grouping is redone even on a cache hit; indexOfWeek then picks the week that holds
			// this page's reference date.
			weekMap = CalendarUtil.groupByWeek(days);
			currentWeekIndex = CalendarUtil.indexOfWeek(weekMap, nextweek);
		}
		List cDays = weekMap.get(currentWeekIndex);
		// Every grid's adapter gets today as its reference date, so the corner mark and the past
		// check follow today on all pages.
		gridView.setAdapter(new CalendarAdapter(context, today, cDays, listener));
		// Once three grids are attached, the reused grid is detached before it is added again at
		// index position % 3.
		if (container.getChildCount() == 3) {
			container.removeView(gridView);
		}
		container.addView(gridView, position % 3);
		return gridView;
	}

	@Override public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override public void onPageScrollStateChanged(int state) {

	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Redraws the grid reused for this position so a selection made on another page shows up here.
	 */
	@Override public void onPageSelected(int position) {
		GridView gv = (GridView) viewCache.get(position % 3);
		CalendarAdapter ca = (CalendarAdapter) gv.getAdapter();
		ca.notifyDataSetChanged();
	}
}
