/*
 * Checks Texts' money, date-time and duration formatting under a German locale and Oslo time zone,
 * then restores both defaults.
 */
package no.pritebex.lotteryreloaded;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;
import java.util.TimeZone;

import no.pritebex.lotteryreloaded.utils.Texts;

import org.junit.jupiter.api.Test;

class TextsTest {

    @Test
    void moneyDatesAndDurations() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
            // German grouping would give 1.250,50, so this shows that money ignores the default
            // locale.
            assertEquals("1,250.50", Texts.money(1250.5));
            // Oslo was UTC+1 in January 1970, so instant 0 reads 01:00.
            assertEquals("1970-01-01 01:00", Texts.dateTime(0));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
        // 3725 seconds split as 3600 + 120 + 5, which fills 1h 2m 5s.
        assertEquals("1h 2m 5s", Texts.duration(3725, "%hours%h %minutes%m %seconds%s"));
    }
}
