/*
 * Converts between millisecond timestamps held as strings and date text, using the device's
 * default time zone.
 */
package com.evlebex.dlw.mystore_user.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 毫秒时间戳转成显示的时间
     */
    public static String stampToDate1(String millis) {
        // Long.parseLong throws NumberFormatException on text that is not a whole number; "0"
        // formats as "1970-01-01 08:00:00" in a UTC+8 zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(millis)));
    }

    /**
     * 毫秒时间戳转成日期
     */
    public static String stampToDate2(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(millis)));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"转成毫秒时间戳，无法解析时为0
     */
    public static String dateToStamp(String date) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime());
        } catch (ParseException e) {
            return "0";
        }
    }
}
