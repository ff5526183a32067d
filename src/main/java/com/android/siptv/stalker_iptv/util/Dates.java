/*
 * Static helpers that render either the current moment or a given millisecond time as strings or
 * ints. They read Calendar instances in the default time zone, and zero-pad month, day, hour,
 * minute and second by hand. The only shared state is mEpgTimeOffset: readEpgTimeOffset must run
 * first to load it from preferences and resources, and getEpgTimeOffset then returns it converted
 * to milliseconds. The month-name and weekday-name lookups feed getCurrentDate, getCurrentWeek and
 * getSimpleLiveDate.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;

import com.android.siptv.stalker_iptv.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Dates {
    private static final String TAG = "Dates";

    /**
     * Thirty minutes in milliseconds (30 × 60 × 1000); it is the unit in which the EPG offset is
     * stored.
     */
    private static final long MIN_30 = 1800000L;

    /**
     * A count of 30-minute steps. It stays 0 until readEpgTimeOffset runs and is shared by every
     * caller.
     */
    private static int mEpgTimeOffset;

    private Dates() {
    }

    public static String getDateString(long dateInMillis) {
        // Pattern letter k is the hour 1–24, so 14:05 on the third of a month renders as "Jan 3,
        // 14 : 05 ", and a midnight hour shows as 24. The double space and the trailing space are
        // part of the output.
        String pattern = "MMM d,  k : mm ";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        return dateFormat.format(new Date(dateInMillis));
    }

    public static String changeToStringFromTimeLong(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        Integer year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. For example, month index 2 and day 7 give
        // "Y.03.07", where Y is the four-digit year.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        final String mm = (month <= 9) ? "0" + month : String.valueOf(month);
        final String dd = (day <= 9) ? "0" + day : String.valueOf(day);
        return year.toString() + "." + mm + "." + dd;
    }

    public static int getDayOfWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The month is zero-based, as in Calendar. The time-of-day fields keep their current
        // values, and a lenient calendar rolls an overflowing day into the next month. The result
        // runs from 1 for Sunday to 7 for Saturday.
        calendar.set(year, month, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getCurrentHour() {
        Calendar c = new GregorianCalendar();
        return Integer.valueOf(c.get(Calendar.HOUR_OF_DAY));
    }

    public static int getCurrentMinute() {
        Calendar c = new GregorianCalendar();
        return Integer.valueOf(c.get(Calendar.MINUTE));
    }

    public static String getCurrentDateTime(boolean withSeconds, boolean isSeparator) {
        Calendar c = new GregorianCalendar();
        Integer yyyy = c.get(Calendar.YEAR);
        Integer mm = c.get(Calendar.MONTH) + 1;
        Integer dd = c.get(Calendar.DAY_OF_MONTH);
        Integer hh = c.get(Calendar.HOUR_OF_DAY);
        Integer min = c.get(Calendar.MINUTE);
        Integer sec = c.get(Calendar.SECOND);

        final String y = yyyy.toString();
        final String m = (mm <= 9) ? "0" + mm : String.valueOf(mm);
        final String d = (dd <= 9) ? "0" + dd : String.valueOf(dd);
        final String h = (hh <= 9) ? "0" + hh : String.valueOf(hh);
        final String mi = (min <= 9) ? "0" + min : String.valueOf(min);
        final String s = (sec <= 9) ? "0" + sec : String.valueOf(sec);

        String dateTime = "";
        // With a separator the result is "yyyy-MM-dd HH:mm", and ":" is added only when seconds
        // follow. Without one it is "yyyyMMdd HHmm". For example, 9:05:07 becomes "09:05:07" or
        // "0905" + "07".
        if (isSeparator) {
            dateTime = y + "-" + m + "-" + d + " " + h + ":" + mi + (withSeconds ? ":" : "");
        } else {
            dateTime = y + m + d + " " + h + mi;
        }

        if (withSeconds) {
            dateTime += s;
        }
        return dateTime;
    }

    public static String getCurrentDateTime() {
        Calendar c = new GregorianCalendar();
        Integer month = c.get(Calendar.MONTH) + 1;
        Integer day = c.get(Calendar.DAY_OF_MONTH);
        Integer year = c.get(Calendar.YEAR);

        Integer hh = c.get(Calendar.HOUR_OF_DAY);
        Integer min = c.get(Calendar.MINUTE);
        Integer sec = c.get(Calendar.SECOND);

        final String y = year.toString();
        final String m = (month <= 9) ? "0" + month : String.valueOf(month);
        final String d = (day <= 9) ? "0" + day : String.valueOf(day);
        final String h = (hh <= 9) ? "0" + hh : String.valueOf(hh);
        final String mi = (min <= 9) ? "0" + min : String.valueOf(min);
        final String s = (sec <= 9) ? "0" + sec : String.valueOf(sec);

        // Compact stamp "yyyyMMdd_HHmmss". For example, month 3, day 7 at 9:05:07 gives
        // "Y0307_090507".
        return y + m + d + "_" + h + mi + s;
    }

    public static int getCurrentDate(int value) {
        Calendar c = new GregorianCalendar();
        // A nonzero value shifts the date by that many months, backwards when negative.
        // Calendar.add clamps the day to the end of a shorter month, so day 31 plus one month into
        // a 30-day month gives day 30.
        if (value != 0) {
            c.add(Calendar.MONTH, value);
        }
        Integer month = c.get(Calendar.MONTH) + 1;
        Integer day = c.get(Calendar.DAY_OF_MONTH);
        Integer year = c.get(Calendar.YEAR);

        final String m = (month <= 9) ? "0" + month : String.valueOf(month);
        final String d = (day <= 9) ? "0" + day : String.valueOf(day);

        // The padded parts are concatenated and then parsed, giving an int in yyyyMMdd form: year
        // × 10000 + month × 100 + day, for example Y0307 for month 3, day 7.
        return Integer.parseInt(year.toString() + m + d);
    }

    public static long getCurrentSec() {
        return System.currentTimeMillis() / 1000;
    }

    public static long getEpgTimeOffset() {
        // Converts the stored step count to milliseconds. For example, 2 steps give 2 × 1,800,000
        // = 3,600,000 ms, a negative count gives a negative offset, and the result is 0 before
        // readEpgTimeOffset has run.
        return mEpgTimeOffset * MIN_30;
    }

    public static void readEpgTimeOffset(Context context) {
        int value = Prefer.getEpgTimeOffSet(context);
        // The stored preference is an index into the epg_time_value int array, and that array's
        // entry becomes the step count. An index outside the array throws
        // ArrayIndexOutOfBoundsException.
        mEpgTimeOffset = context.getResources().getIntArray(R.array.epg_time_value)[value];
    }

    public static String getCurrentDate() {
        Calendar c = new GregorianCalendar();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Produces "MonthName,  day,  year" with two spaces after each comma and an unpadded day.
        // getTextByMonth takes the raw zero-based month here, so no +1 is applied.
        String data = getTextByMonth(month) + ",  " + day + ",  " + year;
        return data;
    }

    public static String getCurrentWeek() {
        Calendar c = new GregorianCalendar();
        int week = c.get(Calendar.DAY_OF_WEEK);
        return getTextByWeek(week);
    }

    public static String getSimpleLiveDate() {
        Calendar c = new GregorianCalendar();
        String week = getTextByWeek(c.get(Calendar.DAY_OF_WEEK));
        String month = getTextByMonth(c.get(Calendar.MONTH));
        // Cuts both names to their first three letters, for example "Sun, Jan 7". This relies on
        // the lookups returning full names, which they do for every value Calendar can produce.
        String data = week.substring(0, 3) + ", " + month.substring(0, 3) + " " + c.get(Calendar.DAY_OF_MONTH);
        return data;
    }

    public static String getSerialMonthYear() {
        Calendar c = new GregorianCalendar();

        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        // Zero-padded month followed by the four-digit year, for example month 3 gives "03" +
        // year.
        return (month <= 9 ? "0" + month : String.valueOf(month)) + Integer.toString(year);
    }

    public static String getCommonDateFormat() {
        String dateFormat = getDateFormat();
        // Splitting "dd-MM-yyyy" gives three parts. If a format ever splits into fewer than three,
        // the default pattern is used instead; any parts past the third are ignored.
        String[] dd_MM_yyyy_result = dateFormat.split("-");
        if (dd_MM_yyyy_result.length < 3) {
            dd_MM_yyyy_result = "dd-MM-yyyy".split("-");
        }
        for (int i = 0; i < dd_MM_yyyy_result.length; i++) {
            if (dd_MM_yyyy_result[i].equals("MM")) {
                dd_MM_yyyy_result[i] = "MMM";
            } else if (dd_MM_yyyy_result[i].equals("dd")) {
                dd_MM_yyyy_result[i] = "d";
            }
        }
        // The default parts become "d", "MMM" and "yyyy", which gives the SimpleDateFormat pattern
        // "EEE, d MMM yyyy".
        dateFormat = "EEE, " + dd_MM_yyyy_result[0] + " " + dd_MM_yyyy_result[1] + " " +
                dd_MM_yyyy_result[2];

        return dateFormat;
    }

    private static String getDateFormat() {
        return "dd-MM-yyyy";
    }

    public static void printTime(String txt, long time) {
    }

    /**
     * Takes a zero-based month index, as in Calendar.MONTH. Any value outside 0–11 returns an
     * empty string.
     */
    public static String getTextByMonth(int month) {
        String mText = "";
        switch (month) {
            case 0:
                mText = "January";
                break;
            case 1:
                mText = "February";
                break;
            case 2:
                mText = "March";
                break;
            case 3:
                mText = "April";
                break;
            case 4:
                mText = "May";
                break;
            case 5:
                mText = "June";
                break;
            case 6:
                mText = "July";
                break;
            case 7:
                mText = "August";
                break;
            case 8:
                mText = "September";
                break;
            case 9:
                mText = "October";
                break;
            case 10:
                mText = "November";
                break;
            case 11:
                mText = "December";
                break;
        }
        return mText;
    }

    public static boolean is24HourFormat(Context context) {
        return true;
    }

    /**
     * Takes Calendar.DAY_OF_WEEK numbering, where 1 is Sunday. Any value outside 1–7 returns an
     * empty string.
     */
    public static String getTextByWeek(int week) {
        String mText = "";
        switch (week) {
            case 1:
                mText = "Sunday";
                break;
            case 2:
                mText = "Monday";
                break;
            case 3:
                mText = "Tuesday";
                break;
            case 4:
                mText = "Wednesday";
                break;
            case 5:
                mText = "Thursday";
                break;
            case 6:
                mText = "Friday";
                break;
            case 7:
                mText = "Saturday";
                break;
        }
        return mText;
    }
}
