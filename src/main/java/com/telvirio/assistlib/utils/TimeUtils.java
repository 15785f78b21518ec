package com.telvirio.assistlib.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a past time (epoch millis) for the "last login" label: "just now", "5 minutes ago",
 * "3 hours ago", "2 days ago", and the date once it is a month or more back.
 */
public class TimeUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeUtils() {
    }

    /**
     * The context is not needed for the English labels (BKQuickDialog passes null).
     */
    public static String format(Context context, long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "just now";
        }
        if (diff < HOUR) {
            return plural(diff / MINUTE, "minute");
        }
        if (diff < DAY) {
            return plural(diff / HOUR, "hour");
        }
        if (diff < 30 * DAY) {
            return plural(diff / DAY, "day");
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
