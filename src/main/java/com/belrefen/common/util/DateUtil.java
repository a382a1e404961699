package com.belrefen.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the screens, in the device's time zone. The server sends seconds for most times
 * (live starts, paper submits, registrations), so format, formatStartTime and formatEndTime take
 * seconds; formatDate, formatEndDate and formatTime take milliseconds.
 */
public class DateUtil {

    /** The current time in seconds, the unit of the live timestamps. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Today as yyyy-MM-dd. */
    public static String currentDate() {
        return formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /** Formats a time in seconds with the given pattern. */
    public static String format(long seconds, String pattern) {
        return formatDate(seconds * 1000, pattern);
    }

    /** Formats a time in milliseconds with the given pattern. */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** A day, e.g. 2024.05.18, from milliseconds. */
    public static String formatDate(long millis) {
        return formatDate(millis, "yyyy.MM.dd");
    }

    /** The end day of a range that starts with formatDate, without its year, e.g. 05.19. */
    public static String formatEndDate(long millis) {
        return formatDate(millis, "MM.dd");
    }

    /** A day and time, e.g. 2024-05-18 09:30:00, from milliseconds. */
    public static String formatTime(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /** The start of a live session, e.g. 2024-05-18 19:00, from seconds. */
    public static String formatStartTime(long seconds) {
        return format(seconds, "yyyy-MM-dd HH:mm");
    }

    /** The end of a live session on its own day, e.g. 21:00, from seconds. */
    public static String formatEndTime(long seconds) {
        return format(seconds, "HH:mm");
    }
}
