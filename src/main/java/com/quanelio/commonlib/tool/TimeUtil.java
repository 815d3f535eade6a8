/*
 * Formats, parses and does arithmetic on dates with Calendar and a new SimpleDateFormat built on
 * each call, and turns timestamps into relative or calendar-based labels for display. Most helpers
 * read the current moment through Calendar.getInstance, so their results depend on the default
 * time zone and on when they are called. The language-based pickers choose between the zh/default
 * patterns and the en patterns by comparing the language of Locale.getDefault or of a given
 * locale. The week helpers parse a compact date string, step back to Sunday or forward to
 * Saturday, and then format or return the result. formatTime sorts a timestamp into a FormatHelper
 * holding a type and a label, and formatTimeWithType reads that holder to choose an output
 * pattern.
 */
package com.quanelio.commonlib.tool;

import android.content.Context;

import com.quanelio.commonlib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 每天类型
     */
    public static final String TYPE_FORMAT_DAY = "day";
    /**
     * 近一周星期型
     */
    public static final String TYPE_FORMAT_WEEK = "week";
    /**
     * 近一年月份型
     */
    public static final String TYPE_FORMAT_MONTH = "month";
    /**
     * 多年年份型
     */
    public static final String TYPE_FORMAT_YEAR = "year";

    /**
     * Fallback pattern whenever a null or empty format reaches getDateTime, and the choice for zh
     * and for every language other than en.
     */
    public static final String DEFAULT_DATETIME_FORMAT = "yyyy/MM/dd HH:mm";

    /**
     * Chosen when the language is en; the trailing space is part of the pattern and so appears in
     * the output.
     */
    public static final String DEFAULT_DATETIME_FORMAT_EN = "HH:mm MM dd,yyyy ";

    public static final String DEFAULT_DATE_FORMAT_HOUR = "yyyyMMddHH";

    public static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";

    public static final String DEFAULT_DATE_FORMAT_EN = "MM/dd/yyyy";

    public static final String DEFAULT_USER_TIME_FORMAT = "HH:mm";

    /**
     * Twelve-digit compact form that startWeekDate, endWeekDate and switchFormat parse, and that
     * the week helpers produce from the current time when they are given no date string.
     */
    public static final String DEFAULT_PAGE_FORMAT = "yyyyMMddHHmm";

    public static final String DEFAULT_PAGE_14_FORMAT = "yyyyMMddHHmmss";

    public static final String DEFAULT_DATETIME_14_FORMAT = "yyyy/MM/dd HH:mm:ss";
    public static final String DEFAULT_DATETIME_14_FORMAT_EN = "MM/dd/yyyy HH:mm:ss";

    public static final String DEFAULT_PAGE_TIME_FORMAT = "HH:mm:ss";

    public static final String DEFAULT_SYSTEM_TIME_FORMAT = "HHmmss";

    public static final String DEFAULT_SYSTEM_DATE_FORMAT = "yyyyMMdd";

    /***
     * 此类无法创建实例
     */
    private TimeUtil() {
    }

    /**
     * @return Date格式的当前时间
     */
    public static Date getNow() {
        return Calendar.getInstance().getTime();
    }

    /**
     * 时间格式：HH:mm 如：07:15
     *
     * @return 当前时间 HH:mm 格式。
     */
    public static String getTime() {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_USER_TIME_FORMAT);
        return format.format(now);
    }

    /**
     * 按当前语言取得当前日期字符串
     *
     * @return 默认的Date 格式化产生的格式字符串
     */
    public static String getDate() {
        Locale localeCurrent = Locale.getDefault();
        // Only the language code is compared, so zh_CN and zh_TW both land here, and any language
        // other than zh or en falls back to the same pattern as zh.
        if (localeCurrent.getLanguage().toLowerCase().equals("zh")) {
            return getDateTime(DEFAULT_DATE_FORMAT);
        } else if (localeCurrent.getLanguage().toLowerCase().equals("en")) {
            return getDateTime(DEFAULT_DATE_FORMAT_EN);
        } else {
            return getDateTime(DEFAULT_DATE_FORMAT);
        }
    }

    /**
     * 按当前语言取得当前时间字符串
     *
     * @return 默认格式的时间字符串
     */
    public static String getDateTime() {
        Locale localeCurrent = Locale.getDefault();
        // Same language switch as getDate, but choosing the patterns that include hours and
        // minutes.
        if (localeCurrent.getLanguage().toLowerCase().equals("zh")) {
            return getDateTime(DEFAULT_DATETIME_FORMAT);
        } else if (localeCurrent.getLanguage().toLowerCase().equals("en")) {
            return getDateTime(DEFAULT_DATETIME_FORMAT_EN);
        } else {
            return getDateTime(DEFAULT_DATETIME_FORMAT);
        }
    }

    /***
     * 返回指定格式的时间字符串
     *
     * @param format 参数指定格式
     * @return
     */
    public static String getDateTime(String format) {
        // Delegates to the Date overload, which also supplies the default for a null or empty
        // format.
        Date now = Calendar.getInstance().getTime();
        return getDateTime(now, format);
    }

    /**
     * 取得指定格式的时间字符串
     *
     * @param date   时间对象
     * @param format 指定时间格式
     * @return
     */
    public static String getDateTime(Date date, String format) {
        // A null or empty pattern falls back to DEFAULT_DATETIME_FORMAT instead of reaching the
        // SimpleDateFormat constructor.
        if (format == null || ("").equals(format)) {
            format = DEFAULT_DATETIME_FORMAT;
        }

        SimpleDateFormat f = new SimpleDateFormat(format);
        return f.format(date);
    }

    /**
     * 取得指定格式的时间字符串
     *
     * @param time   时间的long毫秒数
     * @param format 指定时间格式
     * @return
     */
    public static String getDateTime(long time, String format) {
        if (format == null || ("").equals(format)) {
            format = DEFAULT_DATETIME_FORMAT;
        }
        SimpleDateFormat f = new SimpleDateFormat(format);
        // time is milliseconds since the epoch, so a value in seconds has to be multiplied by 1000
        // first, as getInterval does.
        Date d = new Date(time);
        return f.format(d);
    }

    /**
     * 取得指定格式的时间字符串
     *
     * @param date   时间对象
     * @param format 指定时间格式
     * @param locale 时区语言
     * @return
     */
    public static String getDate(Date date, String format, Locale locale) {
        // A null locale means the default one; the locale only selects the fallback pattern and is
        // not passed to SimpleDateFormat, which formats with the default locale.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        if (format == null || ("").equals(format)) {
            Locale localeCurrent = locale;
            if (localeCurrent.getLanguage().toLowerCase().equals("zh")) {
                format = DEFAULT_DATE_FORMAT;
            } else if (localeCurrent.getLanguage().toLowerCase().equals("en")) {
                format = DEFAULT_DATE_FORMAT_EN;
            } else {
                format = DEFAULT_DATE_FORMAT;
            }
        }
        SimpleDateFormat f = new SimpleDateFormat(format);
        return f.format(date);
    }

    /**
     * 取得指定格式的时间字符串
     *
     * @param date   时间对象
     * @param format 指定时间格式
     * @param locale 时区语言
     * @return
     */
    public static String getDateTime(Date date, String format, Locale locale) {
        // Same as getDate(Date, String, Locale), except that the fallback patterns also include
        // hours and minutes.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        if (format == null || ("").equals(format)) {
            Locale localeCurrent = locale;
            if (localeCurrent.getLanguage().toLowerCase().equals("zh")) {
                format = DEFAULT_DATETIME_FORMAT;
            } else if (localeCurrent.getLanguage().toLowerCase().equals("en")) {
                format = DEFAULT_DATETIME_FORMAT_EN;
            } else {
                format = DEFAULT_DATETIME_FORMAT;
            }
        }
        SimpleDateFormat f = new SimpleDateFormat(format);
        return f.format(date);
    }

    /**
     * 取得系统当前时间的年份值
     *
     * @return
     */
    public static int getCurrentYear() {
        Calendar currentCal = Calendar.getInstance();
        return currentCal.get(Calendar.YEAR);
    }

    /**
     * 取得系统当前时间的月份值
     *
     * @return
     */
    public static int getCurrentMonth() {
        Calendar currentCal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives 1 for January through 12 for December.
        return (currentCal.get(Calendar.MONTH) + 1);
    }

    /**
     * 取得系统当前时间的的天数
     *
     * @return
     */
    public static int getCurrentDay() {
        Calendar currentCal = Calendar.getInstance();
        return (currentCal.get(Calendar.DAY_OF_MONTH));
    }

    /***
     * 取得系统当天的开始时间，精确到日期的到秒 00:00:00
     *
     * @return
     */
    public static Date getCurrentDayStart() {
        Date now = new Date();
        Calendar ca = Calendar.getInstance();
        ca.setTime(now);
        ca.set(Calendar.AM_PM, Calendar.HOUR);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        // Milliseconds are not reset here, so the result can be up to 999 ms later than the value
        // getDayTime() returns.
        return ca.getTime();
    }

    /***
     * 在当前时间上增加n天，返回新的时间
     *
     * @param day
     * @return
     */
    public static Date addDays(int day) {
        return add(getNow(), day, Calendar.DATE);
    }

    /***
     * 在指定时间上增加n天，返回新的时间
     *
     * @param date
     * @param day
     * @return
     */
    public static Date addDays(Date date, int day) {
        return add(date, day, Calendar.DATE);
    }

    /***
     * 在当前时间上增加n月，返回新的时间
     *
     * @param month
     * @return
     */
    public static Date addMonths(int month) {
        return add(getNow(), month, Calendar.MONTH);
    }

    /***
     * 在指定时间上增加n月，返回新的时间
     *
     * @param date
     * @param month
     * @return
     */
    public static Date addMonths(Date date, int month) {
        return add(date, month, Calendar.MONTH);
    }

    /***
     * 在指定时间上增加n天或月等，返回新的时间
     *
     * @param d
     * @param count
     * @param calendarField
     * @return
     */
    public static Date add(Date d, int count, int calendarField) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // Calendar.add carries into larger fields and keeps the day valid: adding one month to the
        // 31st of a month that is followed by a 30-day month gives the 30th, and a negative count
        // moves backward.
        calendar.add(calendarField, count);
        return calendar.getTime();
    }

    /**
     * 返回两个时间的间隔天数
     *
     * @param d1
     * @param d2
     * @return
     */
    public static long diffDays(Date d1, Date d2) {
        // Whole days come from integer division of the millisecond gap, which truncates toward
        // zero: a gap of 47 hours gives 1 and -47 hours gives -1, and the result is positive when
        // d1 is later.
        long diff = d1.getTime() - d2.getTime();
        return (diff / (24 * 60 * 60 * 1000));
    }

    /**
     * 取得两个时间的间隔月份数
     *
     * @param d1
     * @param d2
     * @return
     */
    public static int diffMonths(Date d1, Date d2) {
        Calendar c = Calendar.getInstance();
        c.setTime(d1);
        int y1 = c.get(Calendar.YEAR);
        int m1 = c.get(Calendar.MONTH);
        c.setTime(d2);
        int y2 = c.get(Calendar.YEAR);
        int m2 = c.get(Calendar.MONTH);
        // Counts month boundaries and ignores the day: the 31st of one month against the 1st of
        // the next gives 1, and January of year y+1 against December of year y gives 1*12 + (0 -
        // 11) = 1.
        return (((y1 - y2) * 12) + (m1 - m2));
    }

    /**
     * 按照指定格式转换日期字符串成Date对象
     *
     * @param s      日期字符
     * @param format 日期格式
     * @return
     */
    public static Date parse(String s, String format) {
        if (format == null || ("").equals(format)) {
            format = DEFAULT_DATE_FORMAT;
        }
        SimpleDateFormat f = new SimpleDateFormat(format);
        Date d = null;
        // A failed parse prints a stack trace and leaves d null, so callers must handle a null
        // Date; SimpleDateFormat is lenient by default, so out-of-range fields such as month 13
        // roll over instead of failing.
        try {
            d = f.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /***
     * 不用给定格式，进行时间解析成时间对象
     *
     * @param s
     * @return
     */
    public static Date parse(String s) {
        try {
            if (s == null || ("").equals(s)) {
                return null;
            }
            // The pattern is chosen only by length, so any 12-character string is read as
            // yyyyMMddHHmm; every other length, including 14-digit DEFAULT_PAGE_14_FORMAT values,
            // falls through and returns null.
            if (s.length() == 12) {
                return parse(s, "yyyyMMddHHmm");
            } else if (s.length() == 10) {
                return parse(s, "yyyyMMddHH");
            } else if (s.length() == 8) {
                return parse(s, "yyyyMMdd");
            } else if (s.length() == 6) {
                return parse(s, "yyyyMM");
            } else if (s.length() == 4) {
                return parse(s, "yyyy");
            }
        } catch (Exception e) {
            // Exceptions from the nested parse are swallowed here and also end in null.
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 返回当月的最后一天的时间
     *
     * @return
     */
    public static Date getMonthLastDay() {
        return getMonthLastDay(getNow());
    }

    /***
     * 返回指定月份的最后一天的时间
     *
     * @param d
     * @return
     */
    public static Date getMonthLastDay(Date d) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(d);
        // Moves to day 1 of the following month (Calendar normalizes month 12 to January of the
        // next year) and then steps back one day, which gives 28 or 29 for February and 30 or 31
        // otherwise; the time of day is kept from d.
        ca.set(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, 1);
        ca.add(Calendar.DAY_OF_MONTH, -1); // back to last day of this month
        return ca.getTime();
    }

    /***
     * 返回星期的第一天(星期天)的指定格式的时间字符串，如：20090803，表示2009年8月3日
     *
     * @param dateStr 格式（yyyyMMddHHmm）
     * @return
     */
    public static String startWeekDate(String dateStr) {
        // A null or empty input means now, formatted in the same compact pattern that it is then
        // parsed with.
        if (dateStr == null || ("").equals(dateStr)) {
            dateStr = getDateTime(DEFAULT_PAGE_FORMAT);
        }
        try {
            Date d = parse(dateStr, DEFAULT_PAGE_FORMAT); // 当前日期的时间对象
            Calendar ca = Calendar.getInstance();
            ca.setTime(d);
            int i = ca.get(Calendar.DAY_OF_WEEK) - 1; // 当前日期距该星期第一天（周日）的天数

            // 当为一周的第一天时，直接返回。
            if (i > 0) {
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so i is never negative: a
                // Wednesday gives i = 3, and stepping back 3 days reaches Sunday whatever the
                // locale's first day of week is.
                d = addDays(d, -i);
                ca.setTime(d);
                ca.set(Calendar.AM_PM, Calendar.HOUR);
                ca.set(Calendar.HOUR_OF_DAY, 0);
                ca.set(Calendar.MINUTE, 0);
                ca.set(Calendar.SECOND, 0);
                return getDateTime(ca.getTime(), "yyyyMMdd");
            } else {
                return getDateTime(d, "yyyyMMdd");
            }
        } catch (Exception pe) {
            // Any exception thrown in the try block, including one caused by an unparseable
            // dateStr, makes the result null.
            return null;
        }
    }

    /***
     * 返回星期的最后一天(星期六)的指定格式的时间字符串，如：20090803，表示2009年8月3日
     *
     * @param dateStr
     * @return
     */
    public static String endWeekDate(String dateStr) {
        if (dateStr == null || ("").equals(dateStr)) {
            dateStr = getDateTime(DEFAULT_PAGE_FORMAT);
        }
        try {
            Date d = parse(dateStr, DEFAULT_PAGE_FORMAT); // 当前日期的时间对象
            Calendar ca = Calendar.getInstance();
            ca.setTime(d);
            // Saturday is 7, so i counts the days forward to it: Wednesday (4) gives 3, and
            // Saturday gives 0, which keeps d as it is.
            int i = 7 - ca.get(Calendar.DAY_OF_WEEK); // 当前日期距该星期的最后一天的天数

            d = i != 0 ? addDays(d, i) : d;
            ca.setTime(d);
            ca.set(Calendar.AM_PM, Calendar.HOUR);
            // The end-of-day time matters only to the Date overload further down; here the
            // yyyyMMdd output discards it.
            ca.set(Calendar.HOUR_OF_DAY, 23);
            ca.set(Calendar.MINUTE, 59);
            ca.set(Calendar.SECOND, 59);
            return getDateTime(ca.getTime(), "yyyyMMdd");
        } catch (Exception pe) {
            return null;
        }
    }

    /**
     * 当前的年份，月份，天数
     *
     * @param flag Calendar.Year,Calendar.Month,Calendar.DAY_OF_MONTH
     * @return
     */
    public static int dateNum(int flag) {
        // Passing null makes the two-argument form use the current time.
        return dateNum(null, flag);
    }

    /***
     * 给定日期的年份，月份，天数
     *
     * @param date
     * @param flag
     * @return
     */
    public static int dateNum(Date date, int flag) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date == null ? getNow() : date);
        // flag is any Calendar field constant and its value is returned unchanged, so MONTH is
        // zero-based here, unlike in getCurrentMonth.
        return ca.get(flag);
    }

    /***
     * 返回星期的第一天(星期天)的时间
     *
     * @param dateStr
     * @param pattern
     * @return
     */
    public static Date startWeekDate(String dateStr, String pattern) {
        // Same stepping as startWeekDate(String), but the caller's pattern is used both for the
        // default "now" string and for parsing, and the Date itself is returned.
        if (pattern == null || ("").equals(pattern)) {
            pattern = DEFAULT_PAGE_FORMAT;
        }
        if (dateStr == null || ("").equals(dateStr)) {
            dateStr = getDateTime(pattern);
        }
        try {
            Date d = parse(dateStr, pattern); // 当前日期的时间对象
            Calendar ca = Calendar.getInstance();
            ca.setTime(d);
            int i = ca.get(Calendar.DAY_OF_WEEK) - 1; // 当前日期距该星期第一天（周日）的天数

            // 当为一周的第一天时，直接返回。
            if (i > 0) {
                d = addDays(d, -i);
                ca.setTime(d);
                ca.set(Calendar.AM_PM, Calendar.HOUR);
                ca.set(Calendar.HOUR_OF_DAY, 0);
                ca.set(Calendar.MINUTE, 0);
                ca.set(Calendar.SECOND, 0);
                return ca.getTime();
            } else {
                // On a Sunday the parsed Date is returned unchanged, time of day included, while
                // any other day is moved to 00:00:00 of the preceding Sunday.
                return d;
            }
        } catch (Exception pe) {
            return null;
        }

    }

    /***
     * 返回星期的最后一天(星期六)的时间
     *
     * @param dateStr
     * @param pattern
     * @return
     */
    public static Date endWeekDate(String dateStr, String pattern) {
        if (pattern == null || ("").equals(pattern)) {
            pattern = DEFAULT_PAGE_FORMAT;
        }
        if (dateStr == null || ("").equals(dateStr)) {
            dateStr = getDateTime(pattern);
        }
        try {
            Date d = parse(dateStr, pattern); // 当前日期的时间对象
            Calendar ca = Calendar.getInstance();
            ca.setTime(d);
            int i = 7 - ca.get(Calendar.DAY_OF_WEEK); // 当前日期距该星期的最后一天的天数

            d = i != 0 ? addDays(d, i) : d;
            ca.setTime(d);
            ca.set(Calendar.AM_PM, Calendar.HOUR);
            ca.set(Calendar.HOUR_OF_DAY, 23);
            ca.set(Calendar.MINUTE, 59);
            ca.set(Calendar.SECOND, 59);
            // The result is Saturday at 23:59:59, with the milliseconds left from the parsed
            // value.
            return ca.getTime();
        } catch (Exception pe) {
            return null;
        }

    }

    /**
     * 将yyyyMMddHHmm格式转换为yyyy/MM/dd HH:mm,用于显示友好视图格式
     *
     * @param dateStr
     * @return
     */
    public static String switchFormat(String dateStr) {
        // A null pattern makes the overload below format with DEFAULT_DATETIME_FORMAT.
        return switchFormat(dateStr, null);
    }

    /**
     * @param dateStr (yyyyMMddHHmm)
     * @param pattern (yyyy/MM/dd)
     * @return
     */
    public static String switchFormat(String dateStr, String pattern) {
        // dateStr must be in DEFAULT_PAGE_FORMAT and a null dateStr gives null; a non-null pattern
        // replaces the output format, so yyyy/MM/dd drops the time part.
        if (dateStr != null) {
            if (pattern != null) {
                return getDateTime(parse(dateStr, DEFAULT_PAGE_FORMAT), pattern);
            } else
                return getDateTime(parse(dateStr, DEFAULT_PAGE_FORMAT), DEFAULT_DATETIME_FORMAT);
        }
        return null;
    }

    /**
     * 获取24小时前时间
     *
     * @param pattern
     * @return
     */
    public static String getRecently24InHour(String pattern) {

        Date curDate = new Date(System.currentTimeMillis());

        SimpleDateFormat d2 = new SimpleDateFormat(pattern);
        // Steps back 24 hours from now; pattern is used exactly as given, with no default for null
        // or empty values as getDateTime has.
        return d2.format(add(curDate, -24, Calendar.HOUR));
    }


    /**
     * 获取周几和时间
     */
    public static String getSpecData() {
        Date now = Calendar.getInstance().getTime();
        String date = "";
        // Month and day separated by a space, to which the weekday label is prefixed.
        SimpleDateFormat format = new SimpleDateFormat("MM dd");
        date = format.format(now);
        String format1 = "";
        // Date.getDay returns 0 for Sunday through 6 for Saturday, and each value maps to one
        // weekday label.
        switch (now.getDay()) {
            case 0:
                format1 = "周日";
                break;

            case 1:
                format1 = "周一";
                break;
            case 2:
                format1 = "周二";
                break;
            case 3:
                format1 = "周三";
                break;
            case 4:
                format1 = "周四";
                break;
            case 5:
                format1 = "周五";
                break;
            case 6:
                format1 = "周六";
                break;
        }
        return format1 + " " + date;
    }

    /**
     * 获取周几和时间
     */
    public static String getSpecDataAndTime() {
        Date now = Calendar.getInstance().getTime();
        String date = "";
        // Month and day followed by their Chinese unit characters, then two spaces and the year;
        // the weekday label is prefixed as in getSpecData.
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日  yyyy");
        date = format.format(now);
        String format1 = "";
        switch (now.getDay()) {
            case 0:
                format1 = "周日";
                break;

            case 1:
                format1 = "周一";
                break;
            case 2:
                format1 = "周二";
                break;
            case 3:
                format1 = "周三";
                break;
            case 4:
                format1 = "周四";
                break;
            case 5:
                format1 = "周五";
                break;
            case 6:
                format1 = "周六";
                break;
        }
        return format1 + " " + date;
    }

    public static String getHour() {
        // The hour is taken from the HH:mm text, so it is zero-padded and 24-hour, as in 07.
        String[] split = getTime().split(":");
        if (split.length != 0) {
            return split[0];
        }

        return "";
    }

    public static String getMinus() {
        Date now = Calendar.getInstance().getTime();
        // Pads single-digit minutes, so 5 becomes 05 and 42 stays 42.
        if (now.getMinutes() < 10) {
            return "0" + now.getMinutes();
        }
        return "" + now.getMinutes();
    }

    /**
     * 按时间差显示多久以前（秒、分钟、小时、天、周、年）
     */
    public static String getInterval(Context context, String date_time) {
        String strTime = "";
        try {
            // date_time is epoch seconds as text, scaled here to milliseconds; a non-numeric value
            // throws, the exception is swallowed, and the result is the empty string.
            long time = Long.parseLong(date_time) * 1000;
            long cha = System.currentTimeMillis() - time;
            // A timestamp in the future gives an empty string.
            if (cha < 0) {
                return strTime;
            }

            // A gap under one second still reads as 1 followed by the singular seconds-ago text.
            if (cha == 0 || cha < 1000L) {
                strTime = "1" + context.getString(R.string.second_ago);
                return strTime;
            } else if (cha < 60000L) {
                // Each bucket divides by its unit and truncates: a 150000 ms gap falls under one
                // hour and gives 150000 / 60000 = 2 with the plural minutes text, because r is not
                // 1.
                int r = (int) (cha / 1000L);
                strTime = r + (r == 1 ? context.getString(R.string.second_ago) : context.getString(R.string.seconds_ago));
            } else if (cha < 3600000L) {
                int r = (int) (cha / 60000L);
                strTime = r + (r == 1 ? context.getString(R.string.minute_ago) : context.getString(R.string.minutes_ago));
            } else if (cha < 86400000L) {
                int r = (int) (cha / 3600000L);
                strTime = r + (r == 1 ? context.getString(R.string.hour_ago) : context.getString(R.string.hours_ago));
            } else if (cha < 604800000L) {
                int r = (int) (cha / 86400000L);
                strTime = r + (r == 1 ? context.getString(R.string.day_ago) : context.getString(R.string.days_ago));
            } else if (cha < 31536000000L) {
                // Weeks cover gaps from 7 days up to 365 days.
                int r = (int) (cha / 604800000L);
                strTime = r + (r == 1 ? context.getString(R.string.week_ago) : context.getString(R.string.weeks_ago));
            } else {
                // Years count blocks of 365 days, so a gap of 800 days gives 2.
                int r = (int) (cha / 31536000000L);
                strTime = r + (r == 1 ? context.getString(R.string.year_ago) : context.getString(R.string.years_ago));
            }
        } catch (Exception e) {

        }
        return strTime;
    }

    public static String getIntervalMinimumDay(Context context, String date_time) {
        String strTime = "";
        try {
            // The same parsing of epoch seconds as getInterval; any exception leaves the empty
            // string.
            long time = Long.parseLong(date_time) * 1000;
            Calendar now = Calendar.getInstance();
            Calendar preSend = Calendar.getInstance();
            preSend.setTimeInMillis(time);

            // A same-day match needs both the year and the day of year, and so does yesterday's.
            Calendar yesterday = (Calendar) now.clone();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (preSend.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && preSend.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                Date date = preSend.getTime();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                return format.format(date);
            } else if (preSend.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && preSend.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                return context.getString(R.string.yesterday);
            } else {
                // For older dates the clock fields are copied from now, so the difference is a
                // whole number of days; one day is then subtracted, so a date 3 days back gives
                // 3*86400000 - 86400000 and r = 2.
                preSend.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                preSend.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                preSend.set(Calendar.SECOND, now.get(Calendar.SECOND));
                preSend.set(Calendar.MILLISECOND, now.get(Calendar.MILLISECOND));
                long result = now.getTimeInMillis() - preSend.getTimeInMillis() - (24 * 60 * 60 * 1000);
                // 星期加天
                if (result < 604800000L) {
                    // A difference under 7 days after the subtraction is shown in days.
                    int r = (int) (result / 86400000);
                    strTime = r + (r == 1 ? context.getString(R.string.day_ago) : context.getString(R.string.days_ago));
                    // 月加星期
                } else if (result < 2592000000L) {
                    // A difference under 30 days is shown in whole weeks, so 20 days gives 2.
                    int r = (int) (result / 604800000);
                    strTime = r + (r == 1 ? context.getString(R.string.week_ago) : context.getString(R.string.weeks_ago));
                } else {
                    // 具体的日期 月 日 年
                    Date d = preSend.getTime();
                    // Anything older shows the date itself as a two-digit month, day and year.
                    SimpleDateFormat f = new SimpleDateFormat("MM/dd/yy");
                    strTime = f.format(d);
                }
            }
        } catch (Exception e) {

        }
        return strTime;
    }

    /**
     * 获取当天零点零分零秒零毫秒的时间和
     */
    public static long getDayTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Unlike getCurrentDayStart, milliseconds are zeroed too, so any two calls on the same day
        // return equal values.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 获取某天零点零分零秒零毫秒的时间毫秒值
     */
    public static long getDayTime(long dayTime) {
        Calendar c = Calendar.getInstance();
        // dayTime is epoch milliseconds; the result is local midnight of that day in the default
        // time zone.
        c.setTimeInMillis(dayTime);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 获取系统时间毫秒数
     */
    public static long getCurrentTime() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 根据时间戳转指定格式的时间
     */
    public static String formatToTimeString(Context context, long timestamp) {
        //今天
        Calendar currentDate = Calendar.getInstance();
        //创建时间
        Calendar targetDate = Calendar.getInstance();
        targetDate.setTimeInMillis(timestamp);

        String showTime = "";
        Date date = new Date(timestamp);
        int targetDay = targetDate.get(Calendar.DAY_OF_YEAR);
        int currentDay = currentDate.get(Calendar.DAY_OF_YEAR);
        //判断是否是同一年的同一天
        if (targetDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
                && targetDay == currentDay) {
            // cha is negative for a timestamp later today, so such a timestamp takes the first
            // branch as well.
            long cha = currentDate.getTimeInMillis() - timestamp;
            if (cha <= 60 * 1000) {
                showTime = "刚刚";
            } else if (cha > 60 * 1000 && cha < 60 * 60 * 1000) {
                // cha is below one hour here, so the int cast cannot overflow; 150000 ms gives 2
                // followed by the minutes text, and one hour or more earlier today shows HH:mm.
                showTime = (int) cha / (60 * 1000) + "分钟前";
            } else {
                //显示今天 时分
                showTime = getDateTime(date, "HH:mm");
            }
        } else if (targetDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
                && (targetDay + 1) == currentDay) {
            // A day in the same year whose day of year is one less than today's shows the
            // yesterday string followed by the time.
            showTime = context.getString(R.string.yesterday) + getDateTime(date, " HH:mm");
        } else if (targetDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
            // Other days of this year show the month and day with their unit characters plus the
            // time; other years add the year as well.
            showTime =  getDateTime(date, "MM月dd日 HH:mm");
        }else{
            showTime =  getDateTime(date, "yyyy年MM月dd日 HH:mm");
        }
        return showTime;

    }


    /**
     * 根据时间戳转指定格式的时间
     */
    public static String formatToDateString(Context context, long timestamp) {
        //今天
        Calendar currentDate = Calendar.getInstance();
        //创建时间
        Calendar targetDate = Calendar.getInstance();
        targetDate.setTimeInMillis(timestamp);

        Date date = new Date(timestamp);
        int targetDay = targetDate.get(Calendar.DAY_OF_YEAR);
        int currentDay = currentDate.get(Calendar.DAY_OF_YEAR);
        //判断是否是同一年的同一天
        if (targetDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
                && targetDay == currentDay) {
            return context.getString(R.string.today_earlier);
        } else if (targetDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
                && (targetDay + 1) == currentDay) {
            return context.getString(R.string.yesterday);
        } else if (targetDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
            // The weekday branch needs the same year, month and WEEK_OF_MONTH, and WEEK_OF_MONTH
            // boundaries follow the default locale's first day of week.
            if (targetDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)) {
                if (targetDate.get(Calendar.WEEK_OF_MONTH) == currentDate.get(Calendar.WEEK_OF_MONTH)) {
                    String[] week_current = context.getResources().getStringArray(R.array.week_current);
                    // DAY_OF_WEEK - 1 indexes week_current from 0 for Sunday to 6 for Saturday, so
                    // the array needs at least seven entries.
                    return week_current[targetDate.get(Calendar.DAY_OF_WEEK) - 1];
                }
            }
            return getDateTime(date, "MM月dd日");
        } else {
            return getDateTime(date, "yyyy年MM月dd日");
        }
    }

    /**
     * Holder passed from formatTime to formatTimeWithType: the type is one of the TYPE_FORMAT_
     * constants and the string is the label shown for it.
     */
    public static class FormatHelper {
        private String formatTimeString;
        private String formatTimeType;

        public String getFormatTimeString() {
            return formatTimeString;
        }

        public void setFormatTimeString(String formatTimeString) {
            this.formatTimeString = formatTimeString;
        }

        public String getFormatTimeType() {
            return formatTimeType;
        }

        public void setFormatTimeType(String formatTimeType) {
            this.formatTimeType = formatTimeType;
        }
    }

    /**
     * 根据时间戳转指定格式的时间第二界面
     */
    public static FormatHelper formatTime(Context context, long timestamp) {
        FormatHelper formatHelper = new FormatHelper();
        //今天
        Calendar currentDate = Calendar.getInstance();
        //创建时间
        Calendar targetDate = Calendar.getInstance();
        targetDate.setTimeInMillis(timestamp);

        Date date = new Date(timestamp);
        int targetDay = targetDate.get(Calendar.DAY_OF_YEAR);
        int currentDay = currentDate.get(Calendar.DAY_OF_YEAR);
        //判断是否是同一年的同一天
        if (targetDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
                && targetDay == currentDay) {
            // Both the same day and the previous day report TYPE_FORMAT_DAY and differ only in the
            // label.
            formatHelper.setFormatTimeType(TYPE_FORMAT_DAY);
            formatHelper.setFormatTimeString(context.getString(R.string.today));
            return formatHelper;
        } else if (targetDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
                && (targetDay + 1) == currentDay) {
            formatHelper.setFormatTimeType(TYPE_FORMAT_DAY);
            formatHelper.setFormatTimeString(context.getString(R.string.yesterday));
            return formatHelper;
        } else if (targetDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
            if (targetDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)) {
                if (targetDate.get(Calendar.WEEK_OF_MONTH) == currentDate.get(Calendar.WEEK_OF_MONTH)) {
                    // Reads the week array rather than week_current, indexed the same way from
                    // Sunday.
                    String[] week_current = context.getResources().getStringArray(R.array.week);
                    String week = week_current[targetDate.get(Calendar.DAY_OF_WEEK) - 1];
                    formatHelper.setFormatTimeType(TYPE_FORMAT_WEEK);
                    formatHelper.setFormatTimeString(week);
                    return formatHelper;
                }
            }

            // Earlier days of this year give TYPE_FORMAT_MONTH with the unpadded month number and
            // the month character; other years give TYPE_FORMAT_YEAR.
            formatHelper.setFormatTimeType(TYPE_FORMAT_MONTH);
            formatHelper.setFormatTimeString(getDateTime(date, "M月"));
            return formatHelper;
        } else {
            formatHelper.setFormatTimeType(TYPE_FORMAT_YEAR);
            formatHelper.setFormatTimeString(getDateTime(date, "yyyy年"));
            return formatHelper;
        }
    }

    /**
     * 根据时间类型格式化时间
     */
    public static String formatTimeWithType(long timestamp, FormatHelper formatHelper, boolean isIso) {

        // formatHelper must not be null, and its type is expected to come from formatTime; an
        // unknown or null type returns null in either mode.
        Date date = new Date(timestamp);
        String formatType = formatHelper.getFormatTimeType();
        // isIso selects dash-separated numeric patterns whose precision follows the type: a day or
        // week gives the full date, a month gives year and month, and a year gives only the year.
        if (isIso) {
            if ((TYPE_FORMAT_DAY.equals(formatType)) || (TYPE_FORMAT_WEEK.equals(formatType))) {
                return getDateTime(date, "yyyy-MM-dd");
            } else if ((TYPE_FORMAT_MONTH.equals(formatType))) {
                return getDateTime(date, "yyyy-MM");
            } else if ((TYPE_FORMAT_YEAR.equals(formatType))) {
                return getDateTime(date, "yyyy");
            }
        } else {
            if ((TYPE_FORMAT_DAY.equals(formatType)) || (TYPE_FORMAT_WEEK.equals(formatType))) {
                // A null label or the literal 今天 yields only the time; any other day or week
                // label, such as yesterday's text or a weekday name, is put in front of the time.
                if (formatHelper.getFormatTimeString() == null || formatHelper.getFormatTimeString().equals("今天")) {
                    return getDateTime(date, "HH:mm");
                }
                return formatHelper.getFormatTimeString() + " " + getDateTime(date, "HH:mm");
            } else if ((TYPE_FORMAT_MONTH.equals(formatType)) || (TYPE_FORMAT_YEAR.equals(formatType))) {
                return getDateTime(date, "yyyy年M月d日 HH:mm");
            }

        }
        return null;
    }
}
