/*
 * Closes each non-null argument in turn. An IOException is printed and the loop goes on, so one
 * failed close never skips the rest.
 */
package com.zalvilix.doctor.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    public static void closeIO(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
