package util;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date-time checks against the current time. Input dates may use "-" or "/" and may omit the
 * seconds ("yyyy/MM/dd HH:mm[:ss]"); text that does not parse makes every check return false.
 */
public class TimeUtils {

    private static final String PATTERN_DATE_TIME = "yyyy/MM/dd HH:mm:ss";
    private static final String[] PATTERNS = {PATTERN_DATE_TIME, "yyyy/MM/dd HH:mm", "yyyy/MM/dd"};

    /** Now as "yyyy/MM/dd HH:mm:ss" (the form HomeFragment.parseDateTime reads back). */
    public static String currentDateTime() {
        return new SimpleDateFormat(PATTERN_DATE_TIME, Locale.US).format(new Date());
    }

    /** True when now lies between start and end (both inclusive). */
    public static boolean isInTimeRange(Context context, String start, String end) {
        Date from = parse(start);
        Date to = parse(end);
        if (from == null || to == null) {
            return false;
        }
        Date now = new Date();
        return !now.before(from) && !now.after(to);
    }

    /** True when the date part (before the first space) is today. */
    public static boolean isToday(Context context, String date) {
        if (date == null) {
            return false;
        }
        Date day = parse(date.trim().split(" ")[0]);
        return day != null && day.getTime() == startOfToday();
    }

    /** True when the moment lies before now. */
    public static boolean isPast(String dateTime) {
        Date date = parse(dateTime);
        return date != null && date.before(new Date());
    }

    /** True when the stored entry time is from an earlier day (an entry lasts until midnight). */
    public static boolean isExpired(String dateTime) {
        Date date = parse(dateTime);
        return date != null && date.getTime() < startOfToday();
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim().replace('-', '/');
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(value, pos);
            if (date != null && pos.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }
}
