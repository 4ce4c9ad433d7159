package com.zalvilix.doctor.utils;

public class StringUtils {

    /**
     * True when the text is a number greater than zero.
     */
    public static boolean isMoreThanZero(String s) {
        try {
            return Double.parseDouble(s) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
