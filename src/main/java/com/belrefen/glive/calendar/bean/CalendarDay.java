/*
 * A mutable calendar date with a 1-based month, a day-of-week slot, and flags marking grid padding
 * days that belong to the previous or next month.
 */
package com.belrefen.glive.calendar.bean;

public class CalendarDay {
    public int year;
    public int month;
    public int day;
    /**
     * -1 means the weekday has not been set.
     */
    public int week = -1;
    public boolean isNextMonthDay = false;
    public boolean isLastMonthDay = false;

    public CalendarDay() {
    }

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Only year, month and day are compared; week and the two flags are ignored.
     */
    public boolean isSameDate(CalendarDay day) {
        if (day == null) {
            return false;
        }
        return (day.day == this.day
                && day.month == this.month
                && day.year == this.year);
    }


    @Override
    public String toString() {
        return "CalendarData{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", week=" + week +
                ", isNextMonthDay=" + isNextMonthDay +
                ", isLastMonthDay=" + isLastMonthDay +
                '}';
    }
}
