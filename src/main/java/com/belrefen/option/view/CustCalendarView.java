/*
 * Draws one month as a grid: a title row with two arrow images, a weekday row, then six rows of
 * seven day cells that mark today, days with sign-in records and days with activity records.
 * setYearMonth, or setSignData, which calls it, must run first, because it builds the paint,
 * colors, sizes and dateState that the other methods read. onDraw returns early until then, and it
 * fills in the cell sizes that onTouchEvent divides by. A tap on a valid day stores that day as
 * the picked date and fires performClick.
 */
package com.belrefen.option.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.belrefen.option.model.CalendarActivityInfo;
import com.belrefen.option.model.SignInfo;
import com.ixberix.tiku.funds.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 日历控件
 */
public final class CustCalendarView extends View {

	/** 画笔 */
	private Paint paint;
	/** 某年中各个月的最大天数 */
	private final static int[] MONTH_DAYS = { 31, 28, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 };
	/**
	 * [selectDate,
	 *  pickDate,
	 *  cellStart,
	 * year,
	 * month,
	 * countdays,...]
	 */
	private int[] dateState;
	/** 头部标题 (年月) */
	private String headerTitle;
	/**
	 * [headH,
	 * weekH,
	 * cellH,
	 * cellW,
	 * leftX,
	 * topH,
	 * 字号 ,
	 * 标记圆半径 ,
	 * 红色圆点*]
	 *
	 */
	private int[] layoutSizes;
	/**
	 * Entries 0 to 6 are drawn as the weekday header, and entry 7 is placed between the year and
	 * the month name in the title, so the array needs at least eight entries.
	 */
	private String[] weekNames;
	/**
	 * Indexed by the zero-based month, 0 to 11.
	 */
	private String[] monthNames;
	private int dayTextColor;
	private int lineColor;

	private int highlightLineColor;
	private int backgroundColor;

	private int studyNoColor;

	private int studyDuringColor;

	private int studyFinishColor;

	private int signColor;

	private int currentDateColor;

	/**
	 * Used only as scratch: setYearMonth and setPickDate each replace it with a new instance.
	 */
	private Calendar calendar;

	/**
	 * Keys are looked up as "yyyy-MM-dd" (datePrefix plus a two-digit day); the activity map below
	 * is looked up as "yyyyMMdd" (monthPrefix plus a two-digit day).
	 */
	private Map<String, SignInfo> signInfoMap;

	private Map<String, CalendarActivityInfo> activityInfoMap;

	private float density;

	/**
	 * Radius in pixels of the circle that marks today's cell.
	 */
	private float markRadius;

	private String datePrefix;

	private String monthPrefix;

	private Resources res;

	/**
	 * Cache for getTodayTime. It starts at 0, so the first call always computes a value.
	 */
	private long lastTodayCheck;

	private long todayTime;

	public CustCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	
	/**
	 * Returns a new, filtered bitmap rotated by the given degrees and leaves the source bitmap as
	 * it is. onDraw uses 180 to make the second arrow point the other way.
	 */
	private Bitmap rotateBitmap(int orientationDegree, Bitmap bitMap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(orientationDegree);
		return Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(),
				bitMap.getHeight(), matrix, true);
	}

	/**
	 * 设置 日历显示
	 * 
	 * @param y
	 *            年
	 * @param m
	 *            月 ，1-12
	 */
	public final void setYearMonth(int y, int m) {
		// Resources, strings, sizes, colors and the paint are all reloaded on every call.
		res = getContext().getResources();
		density = res.getDisplayMetrics().density;
		markRadius = res.getDimensionPixelSize(R.dimen.rili_mark_radius);
		weekNames = res.getStringArray(R.array.WEEKS);
		monthNames = res.getStringArray(R.array.MONTHS);
		DisplayMetrics displayMetrics = res.getDisplayMetrics();
		float density = displayMetrics.density;
		layoutSizes = new int[9];
		layoutSizes[0] = res.getDimensionPixelSize(R.dimen.rili_headH);
		layoutSizes[1] = res.getDimensionPixelSize(R.dimen.rili_weekH);
		layoutSizes[6] = res.getDimensionPixelSize(R.dimen.rili_font);
		// The shift binds looser than the addition, so this is (font + 8dp) / 2. For example, a
		// 30px font at density 2 gives (30 + 16) >> 1 = 23px, the radius of the sign and activity
		// circles.
		layoutSizes[7] = layoutSizes[6] + (int) (8 * density) >> 1;
		dayTextColor = res.getColor(R.color.rili_day);

		lineColor = res.getColor(com.belrefen.tiku.R.color.rili_line);
		highlightLineColor = res.getColor(R.color.rili_hiline);
		backgroundColor = res.getColor(R.color.rili_bg);
		signColor = res.getColor(R.color.rili_sign);
		currentDateColor = res.getColor(R.color.rili_current_date);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		// Converts the 1 to 12 month to Calendar's 0 to 11, which is also the index into
		// MONTH_DAYS and monthNames.
		m -= 1;
		calendar = Calendar.getInstance();
		// Clearing first drops the time fields, so the calendar holds exactly the 1st of the
		// month.
		calendar.clear();
		calendar.set(y, m, 1);
		// Turns DAY_OF_WEEK (Sunday = 1) into Monday = 1 through Sunday = 7: Sunday gives 0 and is
		// mapped to 7.
		int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (w <= 0) {
			w = 7;
		}

		dateState = new int[8];
		dateState[3] = y;
		dateState[4] = m;
		// dateState[2] is the day number of the first grid cell and is 1 or less. A month starting
		// on Wednesday (w = 3) gives -1, so the first cells hold -1, 0, 1, and only day 1 onward
		// is drawn.
		dateState[2] = 1 - (w - 1);
		headerTitle = y + weekNames[7] + monthNames[m];
		// dateState[5] is the length of the month. February gets 29 days in Gregorian leap years,
		// e.g. 2000 and 2024, but not 1900.
		dateState[5] = MONTH_DAYS[m];
		if (m == 1) {
			if (y % 4 == 0 && y % 100 != 0 || y % 400 == 0) {
				dateState[5] = 29;
			}
		}
		// dateState[0] is today's day only when the shown month is the current month; otherwise it
		// is 0, which no cell matches.
		calendar.setTimeInMillis(System.currentTimeMillis());
		int y2 = calendar.get(Calendar.YEAR);
		int m2 = calendar.get(Calendar.MONTH);
		int d2 = calendar.get(Calendar.DATE);
		if (y2 == y && m2 == m) {
			dateState[0] = d2;
		} else {
			dateState[0] = 0;
		}
		// Each setYearMonth clears any picked day.
		dateState[1] = 0;
	}

	/**
	 * 设置 日历选中
	 * 
	 * @param y
	 *            年
	 * @param m
	 *            月 ，1-12
	 * @param d
	 *            日
	 */
	public final void setPickDate(int y, int m, int d) {
		calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar rolls over out-of-range values, e.g. month 1 day 32 becomes February 1. That
		// date no longer matches a January view, so the pick becomes 0. Needs setYearMonth first,
		// since dateState is read here.
		calendar.set(y, m - 1, d);
		int y2 = calendar.get(Calendar.YEAR);
		int m2 = calendar.get(Calendar.MONTH);
		int d2 = calendar.get(Calendar.DAY_OF_MONTH);
		if (y2 == dateState[3] && m2 == dateState[4]) {
			dateState[1] = d2;
		} else {
			dateState[1] = 0;
		}
		// postInvalidate asks for a redraw and may be called off the UI thread.
		postInvalidate();
	}

    /** 显示 签到信息*/
	public final void setSignData(int y, int m, Map<String, SignInfo> signMap, Map<String, CalendarActivityInfo> activityInfoMap){
		this.signInfoMap = signMap;
		this.activityInfoMap = activityInfoMap;
        // setYearMonth must come before the lines below, which use the res and layoutSizes it
        // creates. It does not touch the two maps stored just above.
        setYearMonth(y, m);
		// Pads the month to two digits. Year 2024 and month 3 give "2024-03-" and "202403",
		// matching the key formats of the two maps.
		if (m < 10) {
			datePrefix = y + "-0" + m + "-";
			monthPrefix = y + "0" + m;
		} else {
			datePrefix = y + "-" + m + "-";
			monthPrefix = y + "" + m;
		}
		layoutSizes[8] = res.getDimensionPixelSize(R.dimen.rili_mark_radius);
		studyNoColor = res.getColor(R.color.rili_study_no);
		studyDuringColor = res.getColor(R.color.rili_study_during);
		studyFinishColor = res.getColor(R.color.rili_study_finish);
	}

	/** 获取选中的日期 */
	public final int getPickDate() {
		// Returns the picked day of the displayed month, or 0 when none is picked.
		return dateState[1];
	}

	/** 获取今日的millis值 */
	public final long getTodayTime(){
		long currentTimeMillis = System.currentTimeMillis();
		// Recomputes at most once every five minutes (300000 ms); within that window the cached
		// value is returned, even across midnight.
		if (currentTimeMillis - lastTodayCheck > 1000 * 60 * 5) { // 五分钟内不重复处理
			lastTodayCheck = currentTimeMillis;
			// Formatting to a date string and parsing it back drops the time of day, which yields
			// local midnight in millis. If parsing fails, the current time is used.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String date = format.format(new Date(currentTimeMillis));
			Date date1 = null;
			try {
				date1 = format.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date1 != null) {
				todayTime = date1.getTime();
			} else {
				todayTime = currentTimeMillis;
			}
		}
		return todayTime;
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	protected final void onDraw(Canvas canvas) {
		// weekNames stays null until setYearMonth runs, so nothing is drawn before that.
		if (weekNames == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// [5] is the header plus the weekday row, [2] is the cell height (remaining height / 6
		// rows), [3] is the cell width (width / 7), and [4] is half the leftover width, which
		// centers the grid. For example, a width of 1000 gives cells 142 wide and a left offset of
		// 3.
		layoutSizes[5] = layoutSizes[0] + layoutSizes[1];
		layoutSizes[2] = (height - layoutSizes[5]) / 6;
		layoutSizes[3] = getWidth() / 7;
		layoutSizes[4] = width - layoutSizes[3] * 7 >> 1;
		paint.setTextSize(layoutSizes[0] / 2);
		// The baseline is the header's middle plus a third of the text size, which roughly centers
		// the title vertically.
		int startY = (int) (paint.getTextSize() / 3) + (layoutSizes[0] >> 1);
		paint.setColor(highlightLineColor);
		int selectHeight = layoutSizes[0];
		paint.setColor(backgroundColor);
		canvas.drawText(headerTitle, width >> 1, startY, paint); // 顶部的字
		float currentMargin = density * 60;
		// The decoded image is drawn left of center and its 180-degree copy right of center, each
		// 60dp from the middle and vertically centered in the header.
		Bitmap bitR = BitmapFactory.decodeResource(res, R.drawable.op_sign_calender_indicator);
		Bitmap bitL = rotateBitmap(180, bitR);
		canvas.drawBitmap(bitR, (width >> 1) - currentMargin - bitR.getWidth(), (selectHeight - bitR.getHeight()) / 2, paint);
		canvas.drawBitmap(bitL, (width >> 1) + currentMargin, (selectHeight - bitL.getHeight()) / 2, paint);
		int currentDay = dateState[2];
		paint.setTextSize(layoutSizes[6]);
		// Row 1 is the weekday row and rows 2 to 7 are the six day rows. currentDay advances once
		// per day cell, blank or not.
		for (int i = 1, x, y, bottom, first = 0; i < 8; i++) {

			if (i == 1) {
				bottom = layoutSizes[1];
			} else {
				bottom = layoutSizes[2];
			}
			x = layoutSizes[4];
			y = selectHeight + (int) (paint.getTextSize() / 3) + (bottom >> 1);
			for (int j = 0; j < 7; j++) {
				if (i == 1) {
					paint.setColor(dayTextColor);
					canvas.drawText(weekNames[j], x + (layoutSizes[3] >> 1), y, paint);
				} else {
					// Cells before day 1 or after the month's last day stay blank but still
					// advance currentDay.
					if (currentDay > 0 && currentDay <= dateState[5]) {
						if (currentDay == dateState[0]) {
							paint.setColor(currentDateColor);
							// Today's circle is centered in the column, with its center half a
							// radius above the row's bottom edge.
							canvas.drawCircle(x + (layoutSizes[3] >> 1), selectHeight + bottom - markRadius / 2, markRadius, paint);
							paint.setStyle(Paint.Style.FILL);
						}
						paint.setColor(dayTextColor);
						String date;
						String dateStr;
						//签到时间
						if (currentDay < 10) {
							date = datePrefix + "0" + currentDay;
							dateStr = monthPrefix + "0" + currentDay;
						} else {
							date = datePrefix + currentDay;
							dateStr = monthPrefix + currentDay;
						}
						if (signInfoMap != null || activityInfoMap != null) {
							SignInfo signInfo = null;
							CalendarActivityInfo activityInfo = null;
							if (signInfoMap != null) {
								signInfo = signInfoMap.get(date);
							}
							if (activityInfoMap != null) {
								activityInfo = activityInfoMap.get(dateStr);
							}
							// An activity record takes precedence over a sign-in record. With
							// either one, a circle is drawn and the day number is then painted in
							// backgroundColor on top of it; without either, the number uses
							// dayTextColor.
							if (activityInfo != null) {
								paint.setColor(highlightLineColor);
								canvas.drawCircle(x + (layoutSizes[3] >> 1), selectHeight + (layoutSizes[2] >> 1), layoutSizes[7], paint);
								paint.setColor(backgroundColor);
							} else if (signInfo != null) {
								//绘制签到标识
								paint.setColor(signColor);
								canvas.drawCircle(x + (layoutSizes[3] >> 1), selectHeight + (layoutSizes[2] >> 1), layoutSizes[7], paint);
								paint.setColor(backgroundColor);
							}
						}
						canvas.drawText(String.valueOf(currentDay), x + (layoutSizes[3] >> 1), y, paint);
					}
					currentDay++;
				}
				x += layoutSizes[3];
			}
			if (i == 1) {
				first ++;
			}
			// first is 1 only right after row 1, so a single separator line is drawn, at the top
			// of the weekday row just below the header.
			if (i > 0 && first == 1) {
				paint.setColor(lineColor);
				canvas.drawLine(0, selectHeight, width, selectHeight, paint);
				first = 0;
			}
			selectHeight += bottom;
		}

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is handled. Subtracting the left offset and the header-plus-weekday
		// height gives grid coordinates. With cells 100 wide and 80 high, a tap at (250, 170)
		// gives column 2, row 2 and index 16 + dateState[2], i.e. day 15 when that is -1. Taps on
		// blank cells are ignored. Returning true for every event keeps the rest of the gesture
		// coming to this view, which is what lets ACTION_UP arrive.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX() - layoutSizes[4];
			int y = (int) event.getY() - layoutSizes[5];
			if (x > 0 && y > 0) {
				int p = x / layoutSizes[3];
				int q = y / layoutSizes[2];
				if (p >= 0 && p < 7 && q >= 0 && q < 6) {
					int i = (q * 7 + p) + dateState[2];
					if (i > 0 && i <= dateState[5]) {
						dateState[1] = i;
						performClick();
					}
				}
			}
		}
		// 不设置这个 不感觉点击效果 performClick
		return true;
	}
	

}
