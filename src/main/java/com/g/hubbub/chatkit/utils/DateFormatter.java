package com.g.hubbub.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the message list: day comparisons for the date headers and the text of a date.
 */
public final class DateFormatter {

    private static final String TAG = "DateFormatter";

    // pattern used when a caller asks for the "custom" format
    public static final String CUSTOM = "custom";
    private static final String CUSTOM_PATTERN = "EEE, d MMM yyyy";

    private DateFormatter() {
    }

    public static String format(Date date, Template template) {
        return format(date, template.get());
    }

    // Formats a date with a SimpleDateFormat pattern; "custom" stands for the app's own pattern.
    public static String format(Date date, String format) {
        if (date == null) {
            // A null date gives empty text instead of an exception.
            return "";
        }
        // "custom" is matched in any case. Any other string is used as the pattern itself.
        String pattern = CUSTOM.equalsIgnoreCase(format) ? CUSTOM_PATTERN : format;
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe. The default locale is read per call, so names follow the current device
        // language.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static boolean isSameDay(Date dateOne, Date dateTwo) {
        if (dateOne == null || dateTwo == null) {
            // A null date is never on the same day, so it never shares a date row.
            return false;
        }
        Calendar one = Calendar.getInstance();
        one.setTime(dateOne);
        Calendar two = Calendar.getInstance();
        two.setTime(dateTwo);
        // Days are taken in the default time zone. For example, 23:30 and 00:30 the next morning
        // are different days.
        return one.get(Calendar.ERA) == two.get(Calendar.ERA)
                && one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        // Calendar rolls the year back, so on January 1 this checks December 31 of the year
        // before.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(date, yesterday.getTime());
    }

    /**
     * The time between two dates, always positive. The value is in milliseconds, the unit of
     * ConstantValues.timeDifferenceForGroupMsg that callers compare it with.
     */
    public static long calculateDifferenceInMillis(Date dateOne, Date dateTwo) {
        if (dateOne == null || dateTwo == null) {
            // A missing date counts as the farthest apart, so it never falls within a threshold.
            return Long.MAX_VALUE;
        }
        // Example: 10:00:00 and 10:01:30 give 90000 in either order.
        return Math.abs(dateOne.getTime() - dateTwo.getTime());
    }

    public enum Template {
        STRING_DAY_MONTH_YEAR("d MMMM yyyy"),
        STRING_DAY_MONTH("d MMMM"),
        TIME("HH:mm");

        private final String template;

        Template(String template) {
            this.template = template;
        }

        public String get() {
            return template;
        }
    }

    // Turns a date into the text of a date header.
    public interface Formatter {
        String format(Date date);
    }
}
