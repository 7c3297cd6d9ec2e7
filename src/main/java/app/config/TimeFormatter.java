/*
 * Formats seconds as minutes:seconds, so 125 gives 02:05; minutes are not capped at 59.
 */
package app.config;

import java.util.Locale;

public class TimeFormatter {

    public static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
