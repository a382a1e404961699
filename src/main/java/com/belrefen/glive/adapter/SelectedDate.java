/*
 * Holds in one static field the calendar day selected across all week pages.
 */
package com.belrefen.glive.adapter;

import com.belrefen.glive.calendar.bean.CalendarDay;

/**
 * 当前选中面板的日期
 */
public class SelectedDate {
    public static CalendarDay selectedDate;
}
