/*
 * Holds one instant as milliseconds since the epoch in nowtime. The constructors set it from the
 * clock, from a Date, or from text parsed with a SimpleDateFormat pattern. Each formatting getter
 * builds a fresh SimpleDateFormat over that value, using the default locale and time zone. The
 * adjust methods shift the value through a GregorianCalendar, either in place or into a new
 * object. toCNUpperCaseString formats the value with a pattern and then rewrites each digit run as
 * Chinese numerals.
 */
package com.melvilin.exchange.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date Time工具类
 */
public class DateTime {

    protected static final String   DEFAULT_DT_PATTERN    = "yyyy-MM-dd HH:mm:ss";        // 默认Date Time格式

    protected static final String   DEFAULT_DT_PATTERN_CN = "yyyy年M月d日H时m分s秒 E"; // 默认Date Time格式(中文大写)

    protected static final SimpleDateFormat sf = new SimpleDateFormat(DEFAULT_DT_PATTERN);

    /**
     * Instant in epoch milliseconds. Every getter and formatter reads it, and within this class
     * only the constructors and adjustTime assign it.
     */
    long nowtime;

    /**
     * 默认构造方法
     */
    public DateTime() {
        super();
        nowtime = System.currentTimeMillis();
    }

    /**
     * 由给定时间毫秒数构造函数
     * @param timeMillis - 时间毫秒数
     */
    public DateTime(long timeMillis) {
        this.nowtime = timeMillis;
    }

    /**
     * 由给定时间构造函数
     * @param date - 时间
     */
    public DateTime(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        // A null date falls back to the current time instead of failing.
        cal.setTime(date == null ? new Date() : date);

        this.nowtime = cal.getTimeInMillis();
    }

    /**
     * 由给定格式为DEFAULT_DT_PATTERN的时间字符串构造函数
     * @param dt - 时间字符串
     * @see #DEFAULT_DT_PATTERN
     */
    public DateTime(String dt) {
        this(dt, DEFAULT_DT_PATTERN);
    }

    /**
     * 由给定格式和时间字符串构造函数
     * @param dt - 时间字符串
     * @param pattern - 格式
     */
    public DateTime(String dt, String pattern) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over: month 13
            // becomes January of the next year. Text after the matched pattern is ignored.
            Date d = sdf.parse(dt);

            this.nowtime = d.getTime();
        } catch (ParseException e) {
            // Unparseable text silently yields the current time, so the result cannot be told
            // apart from a real "now" value.
            this.nowtime = System.currentTimeMillis();
        }
    }

    /**
     * 转换为DEFAULT_DT_PATTERN格式的字符串
     * @return 转换后的字符串
     */
    public String toString() {
        return toString(DEFAULT_DT_PATTERN);
    }

    /**
     * 转换为指定格式的字符串
     * @param pattern - 格式
     * @return 转换后的字符串
     */
    public String toString(String pattern) {
        String retValue = null;
        // Each call builds its own formatter, so no SimpleDateFormat instance is shared between
        // calls or threads. A malformed pattern throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        retValue = sdf.format(new Date(this.nowtime));

        return retValue;
    }

    /**
     * 获取年（YYYY）
     * @return 年（YYYY）
     */
    public String getYear() {
        return toString("yyyy");
    }

    /**
     * 获取月（MM）
     * @return 月（MM）
     */
    public String getMonth() {
        return toString("MM");
    }

    /**
     * 获取日（DD）
     * @return 日（DD）
     */
    public String getDay() {
        return toString("dd");
    }

    /**
     * 获取小时（HH）
     * @return 小时（HH）
     */
    public String getHour() {
        return toString("HH");
    }

    /**
     * 获取分钟（MM）
     * @return 分钟（MM）
     */
    public String getMinute() {
        return toString("mm");
    }

    /**
     * 获取秒钟（SS）
     * @return 秒钟（SS）
     */
    public String getSecond() {
        return toString("ss");
    }

    /**
     * 获取星期（E）
     * @return 星期（E）
     */
    public String getDayInWeek() {
        // The weekday text depends on the default locale, for example a Chinese or an English
        // short name.
        return toString("E");
    }

    /**
     * 获取日期（YYYY-MM-DD）
     * @return 日期（YYYY-MM-DD）
     */
    public String getDate() {
        return toString("yyyy-MM-dd");
    }

    /**
     * 获取时间（HH:MM:SS）
     * @return 时间（HH:MM:SS）
     */
    public String getTime() {
        return toString("HH:mm:ss");
    }

    /**
     * 调整当前时间对象的年份
     * @param years - 年份增量
     */
    public void adjustYear(int years) {
        // Each single-field adjuster passes zero for the other five fields, so only that field's
        // calendar add changes the value.
        adjustTime(years, 0, 0, 0, 0, 0);
    }

    /**
     * 调整当前时间对象的月份
     * @param months - 月份增量
     */
    public void adjustMonth(int months) {
        adjustTime(0, months, 0, 0, 0, 0);
    }

    /**
     * 调整当前时间对象的天数
     * @param days - 天数增量
     */
    public void adjustDay(int days) {
        adjustTime(0, 0, days, 0, 0, 0);
    }

    /**
     * 调整当前时间对象的小时
     * @param hours - 小时增量
     */
    public void adjustHour(int hours) {
        adjustTime(0, 0, 0, hours, 0, 0);
    }

    /**
     * 调整当前时间对象的分钟
     * @param minutes - 分钟增量
     */
    public void adjustMinute(int minutes) {
        adjustTime(0, 0, 0, 0, minutes, 0);
    }

    /**
     * 调整当前时间对象的秒钟
     * @param seconds - 秒钟增量
     */
    public void adjustSecond(int seconds) {
        adjustTime(0, 0, 0, 0, 0, seconds);
    }

    /**
     * 调整当前时间对象的年月日时分秒
     * @param years - 年份增量
     * @param months - 月份增量
     * @param days - 天数增量
     * @param hours - 小时增量
     * @param minutes - 分钟增量
     * @param seconds - 秒增量
     */
    protected void adjustTime(int years, int months, int days, int hours, int minutes, int seconds) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(this.nowtime);

        // Fields are added from largest to smallest, and each add clamps the day of month, so
        // order matters. From 2021-01-30, one month gives 2021-02-28 and then one day gives
        // 2021-03-01; adding the day first would give 2021-01-31 and then 2021-02-28. Likewise one
        // year added to 2020-02-29 gives 2021-02-28.
        cal.add(GregorianCalendar.YEAR, years);
        cal.add(GregorianCalendar.MONTH, months);
        cal.add(GregorianCalendar.DATE, days);
        cal.add(GregorianCalendar.HOUR_OF_DAY, hours);
        cal.add(GregorianCalendar.MINUTE, minutes);
        cal.add(GregorianCalendar.SECOND, seconds);

        this.nowtime = cal.getTimeInMillis();
    }

    /**
     * 转化为中文大写串
     * @return 中文大写串
     */
    public String toCNUpperCaseString() {
        // The default Chinese pattern uses single letters, so fields are not zero-padded, and it
        // ends with the weekday.
        return toCNUpperCaseString(DEFAULT_DT_PATTERN_CN);
    }

    /**
     * 转化为中文大写串
     * @return 中文大写串
     */
    public String toCNUpperCaseString(String pattern) {
        String raw = null;

        // A null or empty pattern falls back to the Chinese default pattern.
        if (pattern == null || pattern.length() == 0) {
            raw = toString(DEFAULT_DT_PATTERN_CN);
        } else {
            raw = toString(pattern);
        }

        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(raw);
        String ret = new String(raw);
        // The matcher scans raw while replacements go into ret. Every earlier digit run is already
        // Chinese, so replaceFirst always hits the current run. Example: "2021年1月11日" becomes
        // "二〇二一年1月11日", then "二〇二一年一月11日", then "二〇二一年一月十一日".
        while (m.find()) {
            ret = ret.replaceFirst(m.group(), dtNumToCNUpperCase(m.group()));
        }

        return ret;
    }

    /**
     * 转化为年月日时分秒间的中文大写串
     * @param part - 年月日时分秒的一部分
     * @return 转化后的中文大写串
     */
    private String dtNumToCNUpperCase(String part) {
        // A null or empty part is returned unchanged.
        if (part == null || part.length() == 0) {
            return part;
        }

        boolean isYear = false;
        // Any four-digit run is treated as a year and read digit by digit with 〇 for zero, so
        // "2021" becomes "二〇二一".
        if (part.length() == 4) {
            isYear = true;
        }

        String[] CN_NUMS = { "〇", "一", "二", "三", "四", "五", "六", "七", "八",
                "九" };
        String[] CN_NUMXS = { "", "十", "百", "千", "万" };
        char[] chars = null;
        int idx = 0;
        StringBuffer sb = null;

        if (isYear) {
            chars = part.toCharArray();
            idx = 0;
            sb = new StringBuffer();
            for (int i = 0; i < chars.length; i++) {
                idx = Integer.parseInt(new StringBuffer().append(chars[i]).toString());
                sb.append(CN_NUMS[idx]);
            }
            return sb.toString();
        } else {
            // For zero, "0" gives "零" and any longer all-zero run gives "零零".
            if (Integer.parseInt(part) == 0) {
                return part.length() == 1 ? "零" : "零零";
            }

            // Values 1 to 9 map to a single numeral, with "零" in front when padded: "5" gives "五"
            // and "05" gives "零五".
            if (Integer.parseInt(part) < 10) {
                if (part.length() == 1) {
                    return new String(CN_NUMS[Integer.parseInt(part)]);
                } else {
                    return new StringBuffer("零").append(new String(CN_NUMS[Integer.parseInt(part)])).toString();
                }
            }

            chars = part.toCharArray();
            idx = 0;
            sb = new StringBuffer();

            // Other values are read positionally. Each non-zero digit is written, followed by the
            // unit for its position except after the last digit. "23" gives 二+十+三 = "二十三", and
            // "20" gives "二十" because the trailing zero is dropped.
            for (int i = 0; i < chars.length; i++) {
                idx = Integer.parseInt(new StringBuffer().append(chars[i]).toString());
                if (idx != 0) {
                    sb.append(CN_NUMS[idx]);
                }
                if (i < chars.length - 1) {
                    sb.append(CN_NUMXS[chars.length - 1 - i]);
                }
            }

            // 10至19省去开头的“一”：一十 -> 十，一十一 -> 十一
            if (sb.length() <= 3 && sb.charAt(0) == '一' && sb.charAt(1) == '十') {
                return sb.substring(1);
            } else {
                return sb.toString();
            }
        }
    }

    /**
     * 获取Java Date表示时间
     * @return Java Date表示时间
     */
    public Date getJavaDate() {
        // A new Date is built on each call, so changing it does not touch nowtime.
        return new Date(this.nowtime);
    }

    /**
     * 获取调整后的新时间对象
     * @param years - 年份增量
     * @param months - 月份增量
     * @param days - 天数增量
     * @param hours - 小时增量
     * @param minutes - 分钟增量
     * @param seconds - 秒增量
     * @return 调整后的新时间对象
     */
    public DateTime getAdjustDateTime(int years, int months, int days, int hours, int minutes, int seconds) {
        DateTime dt = null;

        // Same field order and clamping as adjustTime, but on a separate calendar, so this object
        // keeps its value and a new DateTime is returned.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(this.nowtime);

        cal.add(GregorianCalendar.YEAR, years);
        cal.add(GregorianCalendar.MONTH, months);
        cal.add(GregorianCalendar.DATE, days);
        cal.add(GregorianCalendar.HOUR_OF_DAY, hours);
        cal.add(GregorianCalendar.MINUTE, minutes);
        cal.add(GregorianCalendar.SECOND, seconds);

        dt = new DateTime(cal.getTimeInMillis());

        return dt;
    }

    /**
     * 获取时间毫秒数
     * @return 时间毫秒数
     */
    public long getTimeMillis() {
        return this.nowtime;
    }

    /**
     * compare this with the passed in DateTime
     * @param dt
     * @return
     */
    public int compareTo(DateTime dt) {
        // A null argument counts as earlier, so any DateTime compares greater than null. Otherwise
        // the sign follows the two millisecond values.
        if (dt == null) return 1;
        return this.getJavaDate().compareTo(dt.getJavaDate());
    }

    /**
     * 返回默认格式的当前日期、时间字符串
     * @return 默认格式的当前日期、时间字符串
     */
    public static String getNowDTString() {
        // Always reflects the clock at the moment of the call.
        DateTime dt = new DateTime();
        return dt.toString();
    }

    public static void main(String[] args) {
        // Prints the current default-format string, then the time part of dt, then the current
        // string again; each now-string is taken at its own call.
        DateTime dt = new DateTime();
        System.out.println(getNowDTString());
        System.out.println(dt.getTime());
        System.out.println(getNowDTString());

    }
}
