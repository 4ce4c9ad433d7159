package com.zalvilix.doctor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeMethod {

    /**
     * "yyyy-MM-dd" to a timestamp in milliseconds.
     */
    public static String dateToStamp(String s) throws ParseException {
        return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime());
    }

    /**
     * True when the first "yyyy-MM-dd" date is later than the second.
     */
    public static boolean DateCompare(String s1, String s2) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.parse(s1).getTime() > format.parse(s2).getTime();
    }
}
