/*
 * Formats second counts and Dates as text. Three fixed patterns use shared static SimpleDateFormat
 * instances, while the full format builds a new formatter on each call. The two time-only formats
 * are set to GMT; the date and full formats use the default zone.
 */
package com.velvino.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{

    private static SimpleDateFormat formatterShortStringFromDate = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat formatterShortPointStringFromDate = new SimpleDateFormat("HH.mm.ss");
    private static SimpleDateFormat stringFromDate = new SimpleDateFormat("dd.MM.yyyy");

    public static String stringTimeFromSeconds(int pSeconds)
    {
        // For example, 125 gives "2 min 5 sec".
        int minutes = pSeconds / 60;
        int seconds = pSeconds % 60;
        return String.format("%d min %d sec", minutes, seconds);
    }

    public static String shortStringFromDate(Date pDate)
    {
        // In GMT, a Date 3,723,000 ms after the epoch prints 01:02:03, whatever the device's zone.
        formatterShortStringFromDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatterShortStringFromDate.format(pDate);
    }

    public static String shortPointStringFromDate(Date pDate)
    {
        formatterShortPointStringFromDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatterShortPointStringFromDate.format(pDate);
    }

    public static String stringFromDate(Date pDate)
    {
        return stringFromDate.format(pDate);
    }

    public static String fullStringFromDate(Date pDate)
    {
        return getStringDate(FULL_FORMATTER, pDate);
    }

    private static String getStringDate(String pDateFormatter,Date pDate)
    {
        // A new formatter is built on every call, so no instance is shared between callers.
        SimpleDateFormat formatter = new SimpleDateFormat(pDateFormatter);
        return formatter.format(pDate);
    }

    /**
     * This is read only inside methods, after class initialization, so declaring it below its use
     * is fine.
     */
    private static String FULL_FORMATTER = "dd.MM.yyyy HH:mm:ss";
}
