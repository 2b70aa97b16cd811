/*
 * Checks the draw timers, the reminder and the update notice by advancing the host's ticks. In
 * interval mode, DrawTime is a count of minutes kept in the DataStore. In time mode, the TimeDraws
 * list is checked every TimeDrawCheckIntervalSeconds, and each time that has passed today is
 * stored so it fires once until the date changes. UpdateChecker keeps its last version in a static
 * field, so tests that set it put it back to null in finally to keep other tests from seeing it.
 */
package no.pritebex.lotteryreloaded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import no.pritebex.lotteryreloaded.utils.Texts;
import no.pritebex.lotteryreloaded.utils.UpdateChecker;

import org.junit.jupiter.api.Test;

class ScheduleTest extends PluginTestBase {

    @Test
    void intervalModeCountsDownEachMinuteAndDrawsAtZero() throws Exception {
        edit("config.yml", "DrawTime", 2, "MinPlayers", 1);
        start();
        run("@join alice op money=1000", "@as alice lottery buy 1");
        // 1200 ticks are one minute at Bukkit's 20 ticks per second, so the 2-minute countdown
        // drops to 1 without a draw.
        notPrinted(run("@tick 1200"), "[console] [Lottery] alice won 100.00 (100.00 after tax)!");
        assertEquals(1, plugin.getDataStore().drawTime());
        printed(run("@tick 1200"), "[console] [Lottery] alice won 100.00 (100.00 after tax)!");
        // At zero the draw runs and the countdown starts again from the configured 2.
        assertEquals(2, plugin.getDataStore().drawTime());
    }

    @Test
    void timeModeDrawsAPassedTimeOnceADay() throws Exception {
        edit("config.yml", "UseTimeDraw", true, "TimeDraws", List.of("00:00"), "TimeDrawCheckIntervalSeconds", 1);
        start();
        // Any time of day is at or after 00:00, so the first check, within ten ticks, draws.
        // Storing the time in passedTimes stops a second draw.
        printed(run("@tick 10"), "[console] [Lottery] Nobody played this round.");
        notPrinted(run("@tick 100"), "[console] [Lottery] Nobody played this round.");
        assertEquals(Set.of("00:00"), plugin.getDataStore().passedTimes());
    }

    @Test
    void timeModeCountdownText() throws Exception {
        edit("config.yml", "UseTimeDraw", true, "TimeDraws", List.of(), "TimeDrawCheckIntervalSeconds", 3600);
        start();
        assertEquals("<yellow>any moment", plugin.getScheduler().drawTimeDisplay());
        config("TimeDraws", List.of("00:00"));
        // With no times, or with a time already due but not yet marked, the text reads any moment.
        assertEquals("<yellow>any moment", plugin.getScheduler().drawTimeDisplay());

        plugin.getDataStore().addPassedTime("00:00");
        // Once 00:00 is marked, the next draw is tomorrow's midnight, 86400 minus today's seconds.
        // Reading the clock before and after tolerates crossing a second boundary.
        long before = 86400 - LocalTime.now().toSecondOfDay();
        String shown = plugin.getScheduler().drawTimeDisplay();
        long after = 86400 - LocalTime.now().toSecondOfDay();
        String template = "%hours%h %minutes%m %seconds%s";
        assertTrue(shown.equals(Texts.duration((int) before, template)) || shown.equals(Texts.duration((int) after, template)), shown);
    }

    @Test
    void dateRolloverClearsPassedTimes() throws Exception {
        start();
        // An old date forces the rollover, which sets today's date and forgets the passed times.
        plugin.getDataStore().setLastDate("2000-01-01");
        plugin.getDataStore().addPassedTime("00:00");
        plugin.getDataStore().rollOverDateIfNeeded();
        assertEquals(LocalDate.now().toString(), plugin.getDataStore().lastDate());
        assertTrue(plugin.getDataStore().passedTimes().isEmpty());
    }

    @Test
    void reminderTellsThoseWhoDidNotTurnItOffAndRunsItsCommands() throws Exception {
        edit("config.yml", "Reminder", true, "RemindIntervalSeconds", 1);
        start();
        run("@join alice op", "@join bob op", "@as bob lottery toggleremindmsg", "lottery addpot 5");
        // One second is 20 ticks, so nothing goes out at 19. The twentieth tick broadcasts the
        // command and tells alice, while bob, who turned reminders off, gets nothing.
        notPrinted(run("@tick 19"), "[server] unknown command: say The lottery pot is 5.00!");
        List<String> printed = run("@tick 1");
        printed(printed, "[server] unknown command: say The lottery pot is 5.00!");
        assertTrue(printed.stream().anyMatch(l -> l.startsWith("[alice] [Lottery] The pot is 5.00 and the draw is in")), printed::toString);
        assertTrue(printed.stream().noneMatch(l -> l.startsWith("[bob]")), printed::toString);
    }

    @Test
    void joiningAdminsAreToldOfADifferentVersion() throws Exception {
        start();
        String notice = "[alice] A new version of Lottery is available: 9.9.9";
        try {
            UpdateChecker.setLatest("9.9.9");
            printed(run("@join alice op"), notice);
            // Bob is not op and sees no notice; once the running version is set, alice sees none
            // either.
            assertTrue(run("@join bob").isEmpty());
            UpdateChecker.setLatest(plugin.getPluginMeta().getVersion());
            assertTrue(run("@quit alice", "@join alice op").isEmpty());
        } finally {
            UpdateChecker.setLatest(null);
        }
    }

    @Test
    void updateCheckAtStartLogsAndKeepsANewerVersion() throws Exception {
        // Port 0 lets the system choose a free port. The reply's first line, " 2.0.0 ", is trimmed
        // to 2.0.0 and the later line is ignored.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/version", exchange -> {
            byte[] body = " 2.0.0 \nnotes\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        try {
            edit("config.yml", "UpdateCheckURL", "http://127.0.0.1:" + web.getAddress().getPort() + "/version");
            start();
            // The version reaches the callback through a task on the main thread, so ticks are
            // run, up to 500 times, until latest is set.
            for (int i = 0; i < 500 && UpdateChecker.latest() == null; i++) {
                Thread.sleep(10);
                run("@tick 1");
            }
            assertEquals("2.0.0", UpdateChecker.latest());
            assertTrue(out.contains("[LotteryReloaded] INFO A new version of Lottery is available: 2.0.0"), out::toString);
        } finally {
            web.stop(0);
            UpdateChecker.setLatest(null);
        }
    }
}
