/*
 * Builds month grids for a calendar view from 1-based months and weekdays numbered 0 to 6 with
 * Sunday as 0. buildMonthGrid lists the month's days, then adds days of the previous month before
 * them and of the next month after them, so the grid starts on a Sunday and ends on a Saturday.
 * groupByWeek splits such a grid into 7-day rows, and indexOfWeek finds the row that holds a given
 * day. Day counts and first weekdays are also written to static fields that every caller shares.
 */
package com.belrefen.glive.calendar.util;

import com.belrefen.glive.calendar.bean.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarUtil {

    /**
     * Keeps the last count computed, so a month outside 1 to 12 returns the previous call's value,
     * or 0 before any call.
     */
    private static int daysOfMonth = 0;
    private static int firstWeekday = 0;
    private static int cachedWeek = 0;

    public static int getDaysInMonth(CalendarDay calendarData) {
        switch (calendarData.month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            case 2:
                daysOfMonth = isLeapYear(calendarData.year) ? 29 : 28;
                break;
        }
        return daysOfMonth;
    }

    /**
     * Returns the index of the first row with a day whose day and month match; the year is not
     * compared. LinkedHashMap keeps insertion order, so the index equals the row's key. When no
     * row matches the result is 0, the same as the first row.
     */
    public static int indexOfWeek(Map<Integer, List> weekMap, CalendarDay calendarData) {
        int pos = -1;
        Set<Map.Entry<Integer, List>> entrySet = weekMap.entrySet();
        for (Map.Entry<Integer, List> entry : entrySet) {
            pos++;
            List list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                if (((CalendarDay) list.get(i)).day == calendarData.day
                        && ((CalendarDay) list.get(i)).month == calendarData.month) {
                    return pos;
                }
            }
        }
        return 0;
    }

    public static Map<Integer, List> groupByWeek(List<CalendarDay> monthData) {
        Map<Integer, List> weekMap = new LinkedHashMap<Integer, List>();
        List<CalendarDay> group;
        // Integer division drops any days past the last full row, but grids from buildMonthGrid
        // always hold a multiple of 7 days.
        int weekCounts = monthData.size() / 7;
        for (int i = 0; i < weekCounts; i++) {
            group = new ArrayList<>();
            for (int j = i * 7; j < i * 7 + 7; j++) {
                group.add(monthData.get(j));
                weekMap.put(i, group);
            }
        }
        return weekMap;
    }

    public static boolean isLeapYear(int year) {
        // Century years are leap years only when divisible by 400; all other years are leap years
        // when divisible by 4.
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
    }

    /**
     * Wraps Sunday (0) back to Saturday (6).
     */
    public static int previousWeekday(int week) {
        return 0 == week ? 6 : week - 1;
    }

    public static int getFirstWeekday(CalendarDay calendarData) {
        Calendar calendar = Calendar.getInstance();
        // Calendar counts months from 0, hence the -1; the day is pinned to the 1st.
        calendar.set(calendarData.year, calendarData.month - 1, 1);
        firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;//从星期天开始计算
        return firstWeekday;
    }

    /**
     * Wraps Saturday (6) forward to Sunday (0).
     */
    public static int nextWeekday(int week) {
        return 6 == week ? 0 : week + 1;
    }

    /**
     * The weekday before the next month's first day is the weekday of this month's last day;
     * nextMonth's copied day does not matter, since only the 1st is read.
     */
    public static int getNextMonthOffset(CalendarDay calendarData){
        CalendarDay calendarData1 = nextMonth(calendarData);
        int firstWeekday = getFirstWeekday(calendarData1);
        return previousWeekday(firstWeekday);
    }
    /**
     * Example: a 31-day month whose first falls on Wednesday (3) ends on Friday ((3 + 30) % 7 =
     * 5), so the grid is 3 leading days, 31 days and 1 trailing day, 35 in all, which makes 5
     * rows.
     */
    public static List<CalendarDay> buildMonthGrid(CalendarDay calendarData) {
        List<CalendarDay> monthData = new ArrayList<>();
        int firstWeekday = getFirstWeekday(calendarData);
        int nextWeekday = getNextMonthOffset(calendarData);

        monthData.addAll(buildMonthDays(calendarData));

        CalendarDay d;
        // Each previous day goes in at index 0, so the leading days end up in date order, counting
        // back from the month's first day.
        for (int i = 0; i < firstWeekday; i++) {
            d = previousDay(monthData.get(0));
            d.isLastMonthDay = true;
            monthData.add(0, d);
        }

        // Pads up to Saturday: a month ending on Friday (5) gets 6 - 5 = 1 day of the next month,
        // and one ending on Saturday gets none.
        for (int i = 0; i < 6 - nextWeekday; i++) {
            d = nextDay(monthData.get(monthData.size() - 1));
            d.isNextMonthDay = true;
            monthData.add(d);
        }
        return monthData;
    }

    public static List<CalendarDay> buildMonthDays(CalendarDay calendarData) {
        List<CalendarDay> days = new ArrayList<>();
        int daysInMonth = getDaysInMonth(calendarData);
        // i is incremented while being assigned, so the days run from 1 to daysInMonth.
        for (int i = 0; i < daysInMonth; ) {
            CalendarDay d = new CalendarDay();
            d.year = calendarData.year;
            d.month = calendarData.month;
            d.day = ++i;
            days.add(d);
        }
        return days;
    }

    public static CalendarDay previousDay(CalendarDay calendarData) {
        CalendarDay date = new CalendarDay();
        date.week = previousWeekday(calendarData.week);
        CalendarDay previousMonth = previousMonth(calendarData);
        // The 1st steps back to the last day of the previous month, and previousMonth carries the
        // year back when the month is January.
        if (calendarData.day == 1) {
            date.day = getDaysInMonth(previousMonth);
            date.month = previousMonth.month;
            date.year = previousMonth.year;
        } else {
            date.day = calendarData.day - 1;
            date.month = calendarData.month;
            date.year = calendarData.year;
        }
        return date;
    }

    public static CalendarDay nextDay(CalendarDay calendarData) {
        CalendarDay date = new CalendarDay();
        CalendarDay nextMonth = nextMonth(calendarData);
        date.week = nextWeekday(calendarData.week);
        // The month's last day steps to the 1st of the next month, and nextMonth carries the year
        // forward after December.
        if (calendarData.day == getDaysInMonth(calendarData)) {
            date.day = 1;
            date.month = nextMonth.month;
            date.year = nextMonth.year;
        } else {
            date.day = calendarData.day + 1;
            date.month = calendarData.month;
            date.year = calendarData.year;
        }
        return date;
    }

    public static CalendarDay nextMonth(CalendarDay calendarData) {
        CalendarDay date = new CalendarDay();
        if (calendarData.month == 12) {
            date.month = 1;
            date.year = calendarData.year + 1;
        } else {
            date.month = calendarData.month + 1;
            date.year = calendarData.year;
        }
        // The day is copied as is, so it can exceed the target month's length, for example 31
        // carried into a 30-day month.
        date.day = calendarData.day;
        return date;
    }

    public static CalendarDay previousMonth(CalendarDay calendarData) {
        CalendarDay date = new CalendarDay();
        if (calendarData.month == 1) {
            date.month = 12;
            date.year = calendarData.year - 1;
        } else {
            date.month = calendarData.month - 1;
            date.year = calendarData.year;
        }
        date.day = calendarData.day;
        return date;
    }
}
