/*
 * Converts between Date and the fixed "yyyy-MM-dd HH:mm" text that the diary stores, turns that
 * text into the display formats set in Options, and escapes text for URLs and for markup.
 * format(Date) and parse undo each other down to the minute. decorate only cuts the stored text by
 * position, so it needs exactly that layout. now() chains the offset setting, format and decorate.
 * Settings are read through MobileDiary.getUsrData, and a missing key counts as 0.
 */
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the diary stores them ("2007-12-31 23:59"), as the screens show them, and the text
 * encodings that the web service needs.
 */
public final class DateFormatter {
    private static final String[] MONTHS = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };
    /* Minutes for each choice of the Options time offset. */
    private static final int[] OFFSETS = { 0, -30, -60, 30, 60 };

    public static String format(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months start at 0, hence the +1, and two() pads to two digits: 5 March 2007 at
        // 9:05 gives "2007-03-05 09:05".
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-"
                + two(c.get(Calendar.DAY_OF_MONTH)) + " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":"
                + two(c.get(Calendar.MINUTE));
    }

    public static Date parse(String text) {
        Calendar c = Calendar.getInstance();
        // Fields are taken by fixed position (year 0-3, month 5-6, day 8-9, hour 11-12, minute
        // 14-15), and the separators are never checked; a shorter string throws.
        c.set(Calendar.YEAR, Integer.parseInt(text.substring(0, 4)));
        c.set(Calendar.MONTH, Integer.parseInt(text.substring(5, 7)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(8, 10)));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text.substring(11, 13)));
        c.set(Calendar.MINUTE, Integer.parseInt(text.substring(14, 16)));
        // getInstance starts from the current time, so seconds and milliseconds are cleared to
        // keep them out of the result.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * The stored date text in the formats of SettingsForm: dateFormat 0 "31 Dec 2007",
     * 1 "31/12/2007", 2 "12/31/2007"; timeFormat 0 "23:59", 1 "11:59 PM".
     */
    public static String decorate(String text, int dateFormat, int timeFormat) {
        String year = text.substring(0, 4);
        String month = text.substring(5, 7);
        String day = text.substring(8, 10);
        int hour = Integer.parseInt(text.substring(11, 13));
        String minute = text.substring(14, 16);
        String date;
        if (dateFormat == 1) {
            date = day + "/" + month + "/" + year;
        } else if (dateFormat == 2) {
            date = month + "/" + day + "/" + year;
        } else {
            // The month text is turned back into a table index: "12" gives MONTHS[11], "Dec".
            date = day + " " + MONTHS[Integer.parseInt(month) - 1] + " " + year;
        }
        if (timeFormat == 1) {
            // On the 12-hour clock, hours 0 and 12 both show as 12: hour 0 gives "12:.. AM", and
            // hour 23 gives "11:.. PM".
            int h = hour % 12 == 0 ? 12 : hour % 12;
            return date + " " + two(h) + ":" + minute + (hour < 12 ? " AM" : " PM");
        }
        return date + " " + two(hour) + ":" + minute;
    }

    /* The current date and time, corrected by the Options time offset, in the Options formats. */
    public static String now() {
        int offset = OFFSETS[setting("timeOffset")];
        // The offset is in minutes; the long literal keeps the millisecond product in long
        // arithmetic.
        Date date = new Date(System.currentTimeMillis() + offset * 60000L);
        return decorate(format(date), setting("dateFormat"), setting("timeFormat"));
    }

    /* URL encoding of the UTF-8 bytes of s. */
    public static String encode(String s) {
        StringBuffer sb = new StringBuffer();
        byte[] b;
        try {
            b = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            b = s.getBytes();
        }
        for (int i = 0; i < b.length; i++) {
            // Masking turns the signed byte into 0..255 so that bytes above 127 are escaped. For
            // example, "é" is UTF-8 C3 A9 and becomes "%C3%A9", and a space becomes "%20".
            int c = b[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append((char) c);
            } else {
                // Writes the high four bits, then the low four bits, as hex digits.
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4))
                        .append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /* An entry's text made safe inside the <page> markup sent to the web archive. */
    public static String format(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only &, < and > are replaced; quotes pass through unchanged.
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static int setting(String key) {
        String value = MobileDiary.getUsrData(key);
        // A stored value that is not a number throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : Integer.toString(n);
    }
}
