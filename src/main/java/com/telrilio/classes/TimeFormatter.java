package com.telrilio.classes;

import android.content.Context;
import android.text.format.DateUtils;

public class TimeFormatter {

    /**
     * Tells how long ago time (ms since the epoch) was, in the app's language, to the minute:
     * "5 minutes ago", "2 hours ago", "3 days ago"; a week or more back it gives the date.
     */
    public static String format(Context context, long time) {
        long now = System.currentTimeMillis();
        // A full week or more back shows the date with the year; future times fall through to the
        // relative form.
        if (now - time >= DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
        // Minutes are the smallest unit shown.
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
