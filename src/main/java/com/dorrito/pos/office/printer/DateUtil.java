package com.dorrito.pos.office.printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for printed receipts.
 */
public class DateUtil {

    /** Formats a time in milliseconds with the given pattern, e.g. "dd-MM-yyyy HH:mm:ss". */
    public static String timeMilisToString(long lngMillis, String strPattern) {
        return new SimpleDateFormat(strPattern, Locale.getDefault()).format(new Date(lngMillis));
    }
}
