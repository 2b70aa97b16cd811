package no.pritebex.lotteryreloaded.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Formats money, dates and durations for messages.
 */
public final class Texts {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private Texts() {
    }

    /** Two decimals with thousands separators whatever the locale: 1250.5 gives "1,250.50". */
    public static String money(double amount) {
        return String.format(Locale.US, "%,.2f", amount);
    }

    /** In the server's time zone. */
    public static String dateTime(long epochMillis) {
        return DATE_TIME.format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()));
    }

    /** Fills %hours%, %minutes% and %seconds%: 3725 seconds give 1, 2 and 5. */
    public static String duration(int seconds, String template) {
        return template.replace("%hours%", String.valueOf(seconds / 3600))
                .replace("%minutes%", String.valueOf(seconds % 3600 / 60))
                .replace("%seconds%", String.valueOf(seconds % 60));
    }
}
