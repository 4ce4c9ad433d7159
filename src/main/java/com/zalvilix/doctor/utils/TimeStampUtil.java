/*
 * Formats Unix timestamps in seconds, given as decimal strings, as date text in the device's
 * default time zone.
 */
package com.zalvilix.doctor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeStampUtil {

    // timestamp in seconds
    public static String TimeStampToData(String mTime, String formats) {
        Long time = Long.parseLong(mTime) * 1000;
        return new SimpleDateFormat(formats).format(new Date(time));
    }

    public static String TimeStampToData2(String mTime) {
        // Example: "86400" becomes 86,400,000 ms, shown as "1970-01-02" in UTC; a non-numeric
        // string throws NumberFormatException.
        Long time = Long.parseLong(mTime) * 1000;
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
