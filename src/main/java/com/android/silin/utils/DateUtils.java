/*
 * Static date helpers: Chinese weekday names, days per month under the Gregorian leap rule,
 * reformatting a timestamp into a Chinese-style pattern, and stamping the current time. Each call
 * builds its own SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.android.silin.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
    /**
     * Shared static pattern. setFm changes parsing in formatTime and formatting in getCurTime for
     * every caller.
     */
    private static String fm = "yyyy-MM-dd HH:mm:ss";//格式

    public static void setFm(String fm) {
        DateUtils.fm = fm;
    }

    /**
     * 根据 yyyy-MM-dd 格式的日期返回"星期X"
     *
     * @param data
     * @return
     */
    public static String getWeek(String data) {
        String Week = "星期";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            // On a parse failure the trace is printed and the calendar keeps the current time, so
            // the result is today's weekday rather than an error.
            c.setTime(format.parse(data));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int day = c.get(c.DAY_OF_WEEK);
        switch (day) {
            case Calendar.SUNDAY:
                Week += "日";
                break;
            case Calendar.MONDAY:
                Week += "一";
                break;
            case Calendar.TUESDAY:
                Week += "二";
                break;
            case Calendar.WEDNESDAY:
                Week += "三";
                break;
            case Calendar.THURSDAY:
                Week += "四";
                break;
            case Calendar.FRIDAY:
                Week += "五";
                break;
            case Calendar.SATURDAY:
                Week += "六";
                break;
            default:
                break;
        }
        return Week;
    }

    private static int year;
    private static int month;
    /**
     * The constructor writes static fields, so every new instance overwrites year and month for
     * the whole class.
     */
    public DateUtils(int year, int month) {
        DateUtils.year = year;
        DateUtils.month = month;
    }
    public static int getMonthDay(int year, int month) {
        int day = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            // The leap rule is divisible by 400, or by 4 but not by 100. For example, 2000 gives
            // 29 and 1900 gives 28. Months outside 1 to 12 fall to default and return 0.
            case 2:
                day = 28;
                if (year % 400 == 0 || ((year % 4 == 0) && (year % 100 != 0))) {
                    day++;
                }
                break;
            default:
                break;
        }
        return day;
    }

    public static String formatTime(String time)  {
        String formateTime = null;
        try {

            // The input must match fm, by default text such as "yyyy-MM-dd HH:mm:ss". The output
            // uses 年, 月 and 日 markers, and a parse failure makes the method return null.
            Date date = new SimpleDateFormat(fm).parse(time);
            formateTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formateTime;
    }
    public static String getCurTime()
    {
        return new SimpleDateFormat(fm).format(new Date());
    }

}
