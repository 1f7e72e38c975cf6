package com.garnedor.intellinectsschool.stxaviers.utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date helpers of the events screen. */
public class Util {

    /** An epoch time in milliseconds as dd-MM-yyyy on this device. */
    public static String getDateFromTimestamp(long timestamp) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(timestamp));
    }

    /** The name of a month, 0 = January, as the month headers show it. */
    public static String getMonthFrom(int month) {
        return new DateFormatSymbols(Locale.US).getMonths()[month];
    }
}
